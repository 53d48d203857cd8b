package com.velmeza.itradebot.database

import kotlinx.coroutines.flow.Flow

interface PostDao {

    fun getAllPosts(): Flow<List<LocalPost>>

    suspend fun getPostByUuid(postUuid: String): LocalPost?

    suspend fun getPostsByUser(userId: Int): List<LocalPost>

    suspend fun insertPost(post: LocalPost)

    suspend fun updatePost(post: LocalPost)

    suspend fun deletePost(post: LocalPost)

    suspend fun deletePostByUuid(postUuid: String)

    suspend fun updatePostLike(postUuid: String, likeCount: Int, isLikedByMe: Boolean)

    suspend fun updatePostContent(postUuid: String, content: String)

    suspend fun insertPosts(posts: List<LocalPost>)
}
