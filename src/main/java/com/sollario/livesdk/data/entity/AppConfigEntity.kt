package com.sollario.livesdk.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sollario.configlib.model.Archive
import com.sollario.livesdk.appconfig.Advertising
import com.sollario.livesdk.appconfig.App
import com.sollario.livesdk.appconfig.Apprating
import com.sollario.livesdk.appconfig.Editionrules
import com.sollario.livesdk.appconfig.Fonts
import com.sollario.livesdk.appconfig.Footer
import com.sollario.livesdk.appconfig.Header
import com.sollario.livesdk.appconfig.Kiosk
import com.sollario.livesdk.appconfig.Language
import com.sollario.livesdk.appconfig.Localisation
import com.sollario.livesdk.appconfig.Masthead
import com.sollario.livesdk.appconfig.MediaItem
import com.sollario.livesdk.appconfig.Menu
import com.sollario.livesdk.appconfig.Mycontent
import com.sollario.livesdk.appconfig.Podcasts
import com.sollario.livesdk.appconfig.Puzzles
import com.sollario.livesdk.appconfig.Replica
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.appconfig.Settings
import com.sollario.livesdk.appconfig.Subscriptions
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.appconfig.TabspwaItem
import com.sollario.livesdk.appconfig.Video

/** The stored app configuration; each nested part is one JSON text column. */
@Entity(tableName = "appConfig")
data class AppConfigEntity(
    @PrimaryKey
    val id: Long?,
    val configId: String?,
    val app: App?,
    val settings: Settings?,
    val subscriptions: Subscriptions?,
    val puzzles: Puzzles?,
    val replica: Replica?,
    val footer: Footer?,
    val tabs: List<TabsItem>?,
    val archive: List<Archive>?,
    val language: Language?,
    val media: List<MediaItem>?,
    val video: Video?,
    val advertising: Advertising?,
    val menu: Menu?,
    val sections: List<SectionsItem>?,
    val tabspwa: List<TabspwaItem>?,
    val podcasts: Podcasts?,
    val fonts: Fonts?,
    val editionrules: Editionrules?,
    val masthead: Masthead?,
    val header: Header?,
    val kiosk: Kiosk?,
    val apprating: Apprating?,
    val mycontent: List<Mycontent>?,
    val localisation: Localisation?,
    val searchOptionsOverride: List<String>?
)
