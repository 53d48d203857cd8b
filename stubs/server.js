// Stand-in for the servers the app calls, for tests on this machine; not the real services.
// One process: HTTPS on 127.0.0.1:443 for backend.example, service.example, app-backend.example,
// images-host.example, community-api.example, community.example, community-host.example and
// messages.example (below), Yoco's checkout API (yoco.js) and the vision model's API (vision.js);
// the socket.io server of community-server.example on 127.0.0.1:3000 (socket.js).
// State lives in memory, loaded at start from the JSON data file; each reply is computed from the
// request and that state. Usage: node server.js <data.json> <cert.pem> <key.pem>
'use strict';
const fs = require('fs'), https = require('https'), path = require('path');
const [dataFile, certFile, keyFile] = process.argv.slice(2);
const db = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
const tls = { cert: fs.readFileSync(certFile), key: fs.readFileSync(keyFile) };

const fail = (text, key = 'error') => ({ success: false, [key]: text });
const pick = (o, ...keys) => Object.fromEntries(keys.filter(k => o[k] != null).map(k => [k, o[k]]));
const newestFirst = list => list.sort((a, b) => b.created_at.localeCompare(a.created_at));
// Local time as "yyyy-MM-dd HH:mm:ss", the format the app parses.
const now = () => { const d = new Date(); return new Date(d - d.getTimezoneOffset() * 60000).toISOString().slice(0, 19).replace('T', ' '); };
// A product is found by its API code (api_code, or apiKey on signals.php), a licence key or its id.
const product = q => db.products.find(p => p.api_code === (q.api_code ?? q.apiKey) ||
  p.license_keys.includes(q.licenseKey ?? q.license_key) || p.id === +q.product_id);
const sameEmail = (a, b) => String(a).toLowerCase() === String(b).toLowerCase();
const communityUser = id => db.community_users.find(u => u.user_id === +id);
const postJson = (p, me) => {
  const u = communityUser(p.user_id);
  return { post_uuid: p.post_uuid, user_id: p.user_id, username: u.username, display_name: u.display_name,
    ...pick(u, 'avatar_url'), verified: u.verified ? 1 : 0, has_media: p.has_media ? 1 : 0, ...pick(p, 'media_url'),
    like_count: p.likes.length, comment_count: p.comment_count, created_at: p.created_at, is_liked_by_me: p.likes.includes(me) ? 1 : 0 };
};
const mentorMessages = key => db.mentor_messages.filter(m => m.license_key === key);

const routes = {
  'GET backend.example/api/trading_api.php': q => {
    const p = product(q);
    switch (q.endpoint) {
      // The licence server: it refuses every key.
      case 'validate_license': return fail(q.licenseKey ? 'License key is not valid' : 'License key is required');
      case 'get_symbols': return p ? { success: true, symbols: p.symbols } : fail('Product not found');
      case 'get_product_images': return p ? { success: true, product_id: p.id, product_name: p.name,
        product_description: p.description, main_image: p.main_image, logo: p.logo, platform: p.platform } : fail('Product not found');
      case 'check_app_version': {
        const v = db.app_version, code = +q.current_version_code;
        if (!Number.isInteger(code)) return fail('current_version_code is required');
        return { success: true, update_available: code < v.latest_version_code, latest_version: v.latest_version,
          ...pick(v, 'release_notes', 'download_url'), is_force_update: !!v.is_force_update || code < v.minimum_version_code };
      }
    }
    return fail('Unknown endpoint');
  },
  'GET backend.example/api/signals.php': q => {
    const p = product(q);
    if (!p) return fail('Invalid API key or license key');
    return { success: true, signals: newestFirst((db.signals[p.api_code] || []).filter(s => !q.symbol || s.symbol === q.symbol)) };
  },
  // Accounts: registering returns the new id; logging in checks the email and password.
  'POST service.example/api/register_user.php': b => {
    if (!b.name || !b.email || !b.password) return fail('Name, email and password are required');
    if (db.accounts.some(a => sameEmail(a.email, b.email))) return fail('Email already registered');
    const id = Math.max(0, ...db.accounts.map(a => a.id)) + 1;
    db.accounts.push({ id, name: b.name, email: b.email, password: b.password });
    return { success: true, id };
  },
  'POST backend.example/api/login_user.php': b => {
    const a = db.accounts.find(a => sameEmail(a.email, b.email) && a.password === b.password);
    return a ? { success: true, user_id: a.id } : fail('Invalid email or password');
  },
  'GET service.example/api/analysis_api.php': q => {
    const all = db.analyses, distinct = key => [...new Set(all.map(a => a[key]))];
    switch (q.endpoint) {
      case 'get_analysis': {
        if (!db.accounts.some(a => a.id === +q.user_id)) return fail('Please log in to view analysis');
        const list = all.filter(a => (!q.symbol || a.symbol === q.symbol) && (!q.timeframe || a.timeframe === q.timeframe));
        return { success: true, count: list.length, analyses: list };
      }
      case 'get_analysis_symbols': return { success: true, symbols: distinct('symbol') };
      case 'get_analysis_timeframes': return { success: true, timeframes: distinct('timeframe') };
    }
    return fail('Unknown endpoint');
  },
  'GET community-api.example/api/community/check_username.php': q => q.username
    ? { success: true, available: !db.community_users.some(u => u.username === q.username.toLowerCase()) }
    : fail('Username is required'),
  'POST community-api.example/api/community/register.php': b => {
    const username = String(b.username || '').toLowerCase(), id = +b.user_id;
    if (!username || !b.display_name) return fail('Username and display name are required', 'message');
    if (!db.accounts.some(a => a.id === id)) return fail('Unknown iTradeBot account', 'message');
    if (communityUser(id)) return fail('This account already has a community profile', 'message');
    if (db.community_users.some(u => u.username === username)) return fail('Username already taken', 'message');
    db.community_users.push({ user_id: id, username, display_name: b.display_name });
    return { success: true };
  },
  'GET community-host.example/api/community/get_feed.php': q => {
    const offset = +q.offset || 0, limit = +q.limit || 20;
    return { success: true, data: newestFirst([...db.posts]).slice(offset, offset + limit).map(p => postJson(p, +q.user_id)) };
  },
  'POST community-host.example/api/community/like_post.php': b => {
    const p = db.posts.find(p => p.post_uuid === b.post_uuid), me = +b.user_id;
    if (!p || !communityUser(me)) return fail('Post or user not found');
    if (b.action !== 'like' && b.action !== 'unlike') return fail('Unknown action');
    p.likes = p.likes.filter(u => u !== me).concat(b.action === 'like' ? [me] : []);
    return { success: true, like_count: p.likes.length };
  },
  'GET community.example/api/community/get_profile.php': q => {
    const u = communityUser(q.user_id);
    if (!u) return fail('User not found');
    return { success: true, data: { ...pick(u, 'username', 'display_name', 'bio', 'trading_style', 'avatar_url'), verified: u.verified ? 1 : 0,
      follower_count: db.follows.filter(f => f[1] === u.user_id).length, following_count: db.follows.filter(f => f[0] === u.user_id).length,
      post_count: db.posts.filter(p => p.user_id === u.user_id).length,
      is_following: db.follows.some(f => f[0] === +q.viewer_id && f[1] === u.user_id) ? 1 : 0 } };
  },
  'POST community.example/api/community/follow_user.php': b => {
    const from = +b.follower_id, to = +b.following_id;
    if (!communityUser(from) || !communityUser(to) || from === to) return fail('Invalid follower or user to follow');
    if (b.action !== 'follow' && b.action !== 'unfollow') return fail('Unknown action');
    db.follows = db.follows.filter(f => f[0] !== from || f[1] !== to).concat(b.action === 'follow' ? [[from, to]] : []);
    return { success: true };
  },
  'GET messages.example/api/messages/get_mentor_messages.php': q => q.license_key
    ? { success: true, messages: newestFirst(mentorMessages(q.license_key)) } : fail('license_key is required'),
  'POST messages.example/api/messages/mark_message_read.php': b => {
    const m = mentorMessages(b.license_key).find(m => m.id === +b.message_id);
    if (!m) return fail('Message not found');
    m.is_read = 1;
    return { success: true };
  },
  'POST messages.example/api/messages/mark_all_messages_read.php': b => {
    mentorMessages(b.license_key).forEach(m => { m.is_read = 1; });
    return { success: true };
  },
  ...require('./yoco'),
  ...require('./vision'),
};

// Product images, chart images, avatars and post media: stubs/images/<file name of the URL path>.
const IMAGE_HOSTS = ['app-backend.example', 'images-host.example'], IMAGES = path.join(__dirname, 'images');

// Every POST the app makes sends one JSON object.
const parseBody = raw => { try { return raw ? JSON.parse(raw) : {}; } catch { return null; } };

https.createServer(tls, (req, res) => {
  // Repeated slashes in the path count as one.
  const host = (req.headers.host || '').split(':')[0], url = new URL(req.url.replace(/^[^?]*/, p => p.replace(/\/{2,}/g, '/')), 'https://' + host);
  const send = (code, obj) => { res.writeHead(code, { 'Content-Type': 'application/json' }); res.end(JSON.stringify(obj)); };
  const chunks = [];
  req.on('data', c => chunks.push(c)).on('end', () => {
    if (req.method === 'GET' && IMAGE_HOSTS.includes(host)) {
      return fs.readFile(path.join(IMAGES, path.basename(url.pathname)), (err, png) => err ? send(404, fail('Not found'))
        : (res.writeHead(200, { 'Content-Type': 'image/png' }), res.end(png)));
    }
    const route = routes[`${req.method} ${host}${url.pathname}`], body = parseBody(Buffer.concat(chunks).toString());
    if (!route) return send(404, fail('Not found'));
    if (!body || typeof body !== 'object') return send(400, fail('Malformed request body'));
    const out = route({ ...Object.fromEntries(url.searchParams), ...body });
    Array.isArray(out) ? send(...out) : send(200, out);
  });
}).listen(443, '127.0.0.1', () => require('./socket')(db, tls, now, () => console.log('stubs ready')));
