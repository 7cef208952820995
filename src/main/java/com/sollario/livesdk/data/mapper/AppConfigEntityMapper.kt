/*
 * Copies each section of the app config between the Room row and the AppConfig model, one named
 * argument per field, so a new config section needs a line in both methods or it is lost in that
 * direction. Section values are handed over as the same objects, not rebuilt. Only the write
 * direction cleans lists, dropping null entries from four of them, so a round trip can shorten a
 * list. AppConfigResponseMapper calls these two methods with the direction names swapped.
 */
package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.util.EntityMapper

/**
 * Stored config row <-> AppConfig. The row id is the config's dbId; null list entries are not
 * stored; name and meterfreearticles are not columns, so they come back as their defaults.
 */
class AppConfigEntityMapper : EntityMapper<AppConfigEntity, AppConfig> {

    /**
     * Reads a stored row back into the model; the parameter named model is the row. Lists come
     * back exactly as stored, so nulls dropped on write do not reappear.
     */
    override fun mapEntityToModel(model: AppConfigEntity): AppConfig {
        return AppConfig(
            dbId = model.id,
            configId = model.configId,
            app = model.app,
            settings = model.settings,
            subscriptions = model.subscriptions,
            puzzles = model.puzzles,
            replica = model.replica,
            footer = model.footer,
            tabs = model.tabs,
            archive = model.archive,
            language = model.language,
            media = model.media,
            video = model.video,
            advertising = model.advertising,
            menu = model.menu,
            sections = model.sections,
            tabspwa = model.tabspwa,
            podcasts = model.podcasts,
            fonts = model.fonts,
            editionrules = model.editionrules,
            masthead = model.masthead,
            header = model.header,
            kiosk = model.kiosk,
            apprating = model.apprating,
            mycontent = model.mycontent,
            localisation = model.localisation,
            searchOptionsOverride = model.searchOptionsOverride
        )
    }

    /**
     * Builds the row to store. tabs, media, sections and tabspwa pass through filterNotNull: [t1,
     * null, t2] is stored as [t1, t2], so t2 moves from index 2 to index 1, while a null list
     * stays null through the ?. call and an empty one stays empty. The other fields are copied
     * untouched.
     */
    override fun mapModelToEntity(model: AppConfig): AppConfigEntity {
        return AppConfigEntity(
            id = model.dbId,
            configId = model.configId,
            app = model.app,
            settings = model.settings,
            subscriptions = model.subscriptions,
            puzzles = model.puzzles,
            replica = model.replica,
            footer = model.footer,
            tabs = model.tabs?.filterNotNull(),
            archive = model.archive,
            language = model.language,
            media = model.media?.filterNotNull(),
            video = model.video,
            advertising = model.advertising,
            menu = model.menu,
            sections = model.sections?.filterNotNull(),
            tabspwa = model.tabspwa?.filterNotNull(),
            podcasts = model.podcasts,
            fonts = model.fonts,
            editionrules = model.editionrules,
            masthead = model.masthead,
            header = model.header,
            kiosk = model.kiosk,
            apprating = model.apprating,
            mycontent = model.mycontent,
            localisation = model.localisation,
            searchOptionsOverride = model.searchOptionsOverride
        )
    }
}
