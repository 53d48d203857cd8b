/*
 * Room data access for comments: it reads one post's comments as a Flow, writes one or many rows,
 * and deletes a row.
 */
package com.velmeza.itradebot.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CommentDao {
    /**
     * The Flow emits again after the comments table changes, and lists the oldest comment first.
     */
    @Query("SELECT * FROM comments WHERE postUuid = :postUuid ORDER BY createdAt ASC")
    fun getCommentsByPost(postUuid: String): Flow<List<LocalComment>>

    /**
     * REPLACE means a comment whose commentUuid is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertComment(comment: LocalComment)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertComments(comments: List<LocalComment>)

    @Delete
    suspend fun deleteComment(comment: LocalComment)
}
