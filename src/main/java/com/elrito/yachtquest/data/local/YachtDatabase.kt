/*
 * Room database at schema version 1, holding only the pending GPS point table and its DAO.
 */
package com.elrito.yachtquest.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [PendingGpsPointEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class YachtDatabase : RoomDatabase() {
    abstract fun pendingGpsPointDao(): PendingGpsPointDao
}
