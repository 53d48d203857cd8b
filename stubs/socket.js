// Stand-in for the community socket server (https://community-server.example:3000, socket.io over
// HTTPS), for tests on this machine; not the real service. It keeps the posts in the same in-memory
// state as server.js (a new post then appears in get_feed.php) and relays the events that
// SocketManager emits to the sockets of the users they concern.
'use strict';
const https = require('https');
const { Server } = require('socket.io');

module.exports = (db, tls, now, onReady) => {
  const server = https.createServer(tls), io = new Server(server);
  // Each authenticated socket joins its user's room and MEMBERS; the others hear nothing.
  const MEMBERS = 'members', room = userId => 'user:' + userId, online = userId => io.sockets.adapter.rooms.has(room(userId));
  io.on('connection', socket => {
    let me = 0;
    socket.on('authenticate', d => {
      const id = +d?.userId;
      if (me || !d?.token || !db.community_users.some(u => u.user_id === id)) return socket.emit('auth_error');
      const wasOnline = online(id);
      me = id;
      socket.join([room(me), MEMBERS]);
      socket.emit('authenticated');
      if (!wasOnline) socket.to(MEMBERS).emit('user_online', { userId: me });
    });
    // Everything else needs an authenticated socket and a payload ("heartbeat" has none: the
    // connection itself tells who is online).
    const on = (event, handle) => socket.on(event, d => me && d && handle(d));
    const postOf = uuid => db.posts.find(p => p.post_uuid === uuid);
    on('new_post', d => {
      if (!d.postUuid || postOf(d.postUuid)) return;
      db.posts.push({ post_uuid: d.postUuid, user_id: me, has_media: !!d.hasMedia, media_url: d.mediaUrl ?? null, created_at: now(), likes: [], comment_count: 0 });
      socket.to(MEMBERS).emit('new_post_notification', { postUuid: d.postUuid, userId: me });
    });
    on('like_post', d => {
      const p = postOf(d.postUuid);
      if (!p || p.likes.includes(me)) return;
      p.likes.push(me);
      socket.to(room(p.user_id)).emit('post_liked', { postUuid: p.post_uuid, userId: me });
    });
    on('new_comment', d => {
      const p = postOf(d.postUuid);
      if (p) p.comment_count++;
      socket.to(room(p ? p.user_id : +d.postUserId)).emit('new_comment', { commentUuid: d.commentUuid, postUuid: d.postUuid });
    });
    on('request_post_content', d => socket.to(room(+d.postUserId)).emit('post_content_requested', { postUuid: d.postUuid, requesterSocketId: socket.id }));
    on('send_post_content', d => socket.to(d.requesterSocketId).emit('post_content_received', { postUuid: d.postUuid, content: d.content }));
    on('send_dm', d => socket.to(room(+d.receiverId)).emit('new_dm_notification', {
      messageUuid: d.messageUuid, senderId: me, roomUuid: 'dm_' + [me, +d.receiverId].sort((a, b) => a - b).join('_') }));
    socket.on('disconnect', () => { if (me && !online(me)) io.to(MEMBERS).emit('user_offline', { userId: me }); });
  });
  server.listen(3000, '127.0.0.1', onReady);
};
