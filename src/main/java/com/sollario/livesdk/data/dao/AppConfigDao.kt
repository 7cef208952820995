/*
 * Room data access for the appConfig table: clear every row, insert or update one config entity,
 * and read all rows back as a list.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollario.livesdk.data.entity.AppConfigEntity

@Dao
interface AppConfigDao {

    @Query("DELETE FROM appConfig")
    suspend fun deleteConfig()

    @Upsert
    suspend fun upsertAppConfig(confg: AppConfigEntity)

    @Query("SELECT * FROM appConfig")
    suspend fun getAppConfig(): List<AppConfigEntity>
}
