/*
 * Room access to the local_posts table of LocalPost rows. The whole feed is observed as a Flow,
 * newest first, which Room emits again when the table changes. Other reads, writes and
 * single-column updates are suspend calls. Both insert methods replace a row with the same
 * postUuid, so they act as upserts.
 */
package com.velmeza.itradebot.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PostDao {

    @Query("SELECT * FROM local_posts ORDER BY createdAt DESC")
    fun getAllPosts(): Flow<List<LocalPost>>

    @Query("SELECT * FROM local_posts WHERE postUuid = :postUuid")
    suspend fun getPostByUuid(postUuid: String): LocalPost?

    @Query("SELECT * FROM local_posts WHERE userId = :userId ORDER BY createdAt DESC")
    suspend fun getPostsByUser(userId: Int): List<LocalPost>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPost(post: LocalPost)

    @Update
    suspend fun updatePost(post: LocalPost)

    @Delete
    suspend fun deletePost(post: LocalPost)

    @Query("DELETE FROM local_posts WHERE postUuid = :postUuid")
    suspend fun deletePostByUuid(postUuid: String)

    /**
     * Sets the count and the flag in one statement, so the two are never stored out of step.
     */
    @Query("UPDATE local_posts SET likeCount = :likeCount, isLikedByMe = :isLikedByMe WHERE postUuid = :postUuid")
    suspend fun updatePostLike(postUuid: String, likeCount: Int, isLikedByMe: Boolean)

    @Query("UPDATE local_posts SET content = :content WHERE postUuid = :postUuid")
    suspend fun updatePostContent(postUuid: String, content: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosts(posts: List<LocalPost>)
}
