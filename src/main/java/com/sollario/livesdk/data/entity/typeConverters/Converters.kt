/*
 * Turns the config, article, puzzle and card objects held by Room entities into JSON text columns
 * and back again. Single objects go through a new Gson instance that is given the target class.
 * Lists and maps go through the injected JsonParser with a TypeToken, so the generic element type
 * is still known at runtime. Room calls the toString-style method of a pair when it writes a row
 * and the jsonTo method when it reads one. The class is marked @ProvidedTypeConverter, so Room
 * never creates it itself: an instance built with a JsonParser must be passed to the database
 * builder before any converted column is used.
 */
package com.sollario.livesdk.data.entity.typeConverters

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
import com.sollario.livesdk.appconfig.MyContentItem
import com.sollario.livesdk.appconfig.Mycontent
import com.sollario.livesdk.appconfig.Podcasts
import com.sollario.livesdk.appconfig.Puzzles
import com.sollario.livesdk.appconfig.Replica
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.appconfig.Settings
import com.sollario.livesdk.appconfig.SubscriptionProduct
import com.sollario.livesdk.appconfig.Subscriptions
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.appconfig.TabspwaItem
import com.sollario.livesdk.appconfig.Video
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.article.VideoItem
import com.sollario.livesdk.data.entity.PuzzleImage
import com.sollario.livesdk.data.entity.Technology
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.util.JsonParser
import java.lang.reflect.Type

/**
 * The only state is jsonParser, which the list and map pairs share. Each Gson-based method builds
 * its own Gson per call, so none of them depends on the parser.
 */
@ProvidedTypeConverter
class Converters (private val jsonParser: JsonParser) {
    /**
     * Gson writes a null App as the text null, not as SQL NULL. Reading that text back through
     * jsonToApp gives null again, so a null object survives the round trip.
     */
    @TypeConverter fun appToString(app: App?): String = Gson().toJson(app)
    @TypeConverter fun jsonToApp(json: String): App? = Gson().fromJson(json, App::class.java)

    /**
     * The anonymous TypeToken subclass captures List<Mycontent?> so the parser can see the element
     * type. If the parser returns null, the column gets the literal [] instead, so this writer
     * never yields null.
     */
    @TypeConverter fun myContentToString(mycontent: List<Mycontent?>?): String = jsonParser.toJson(mycontent, object : TypeToken<List<Mycontent?>?>() {}.type) ?: "[]"
    /**
     * A null column and a null parse result both end as an empty list. Callers therefore never
     * have to check this field for null, even on rows saved before the column was filled.
     */
    @TypeConverter fun jsonToMyContent(json: String?): List<Mycontent> = json?.let { jsonParser.fromJson(it, object : TypeToken<ArrayList<Mycontent?>?>() {}.type) ?: emptyList() } ?: emptyList()

    @TypeConverter fun settingsToString(settings: Settings?): String = Gson().toJson(settings)
    @TypeConverter fun jsonToSettings(json: String): Settings? = Gson().fromJson(json, Settings::class.java)

    @TypeConverter fun subscriptionsToString(subscriptions: Subscriptions?): String = Gson().toJson(subscriptions)
    @TypeConverter fun jsonToSubscriptions(json: String): Subscriptions? = Gson().fromJson(json, Subscriptions::class.java)

    @TypeConverter fun puzzlesToString(puzzles: Puzzles?): String = Gson().toJson(puzzles)
    @TypeConverter fun jsonToPuzzles(json: String): Puzzles? = Gson().fromJson(json, Puzzles::class.java)

    @TypeConverter fun replicaToString(replica: Replica?): String = Gson().toJson(replica)
    @TypeConverter fun jsonToReplica(json: String): Replica? = Gson().fromJson(json, Replica::class.java)

    @TypeConverter fun footerToString(footer: Footer?): String = Gson().toJson(footer)
    @TypeConverter fun jsonToFooter(json: String): Footer? = Gson().fromJson(json, Footer::class.java)

    /**
     * The token names ArrayList, not List, so the writer and jsonToTabsItemsList describe the same
     * concrete type.
     */
    @TypeConverter fun tabsItemsToString(tabsItems: List<TabsItem?>?): String = jsonParser.toJson(tabsItems, object : TypeToken<ArrayList<TabsItem?>?>() {}.type) ?: "[]"
    /**
     * Unlike jsonToMyContent, this takes a non-null String. Room hands over the stored text as is,
     * and the elvis only covers a null result from the parser.
     */
    @TypeConverter fun jsonToTabsItemsList(json: String): List<TabsItem> = jsonParser.fromJson(json, object : TypeToken<ArrayList<TabsItem?>?>(){}.type) ?: emptyList()

    @TypeConverter fun myContentItemsToString(items: List<MyContentItem?>?): String = jsonParser.toJson(items, object : TypeToken<ArrayList<MyContentItem?>?>() {}.type) ?: "[]"
    /**
     * A null column becomes an empty string before parsing. Only a null result from the parser is
     * turned into an empty list here.
     */
    @TypeConverter fun jsonToMyContentItemsList(json: String?): List<MyContentItem> = jsonParser.fromJson(json ?: "", object : TypeToken<ArrayList<MyContentItem?>?>() {}.type) ?: emptyList()

    /**
     * Archive comes from the configlib model package, not from appconfig, but it is stored with
     * the same [] fallback as the other lists.
     */
    @TypeConverter fun archiveItemsToString(archiveItems: List<Archive?>?): String = jsonParser.toJson(archiveItems, object : TypeToken<ArrayList<Archive?>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToArchiveItemsList(json: String): List<Archive> = jsonParser.fromJson(json, object : TypeToken<ArrayList<Archive?>?>(){}.type) ?: emptyList()

    @TypeConverter fun languageToString(language: Language?): String = Gson().toJson(language)
    @TypeConverter fun jsonToLanguage(json: String): Language? = Gson().fromJson(json, Language::class.java)

    @TypeConverter fun cardInfoToString(cardInfo: CardInfo?): String = Gson().toJson(cardInfo)
    /**
     * The input is nullable, and Gson's fromJson returns null for a null string. So a missing card
     * column reads as a null CardInfo instead of throwing.
     */
    @TypeConverter fun jsonToCardInfo(json: String?): CardInfo? = Gson().fromJson(json, CardInfo::class.java)

    /**
     * The writer's token uses non-null ImagesItem elements, while the reader's token uses nullable
     * ones. Both erase to an ArrayList of ImagesItem at runtime.
     */
    @TypeConverter fun imageItemsToString(imageItems: List<ImagesItem>?): String = jsonParser.toJson(imageItems, object : TypeToken<ArrayList<ImagesItem>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToImageItemsList(json: String): List<ImagesItem> = jsonParser.fromJson(json, object : TypeToken<ArrayList<ImagesItem?>?>(){}.type) ?: emptyList()

    /**
     * The parameter is named imageItems but holds VideoItem values. The token decides the element
     * type that is written.
     */
    @TypeConverter fun videoItemsToString(imageItems: List<VideoItem>?): String = jsonParser.toJson(imageItems, object : TypeToken<ArrayList<VideoItem>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToVideoItemsList(json: String): List<VideoItem> = jsonParser.fromJson(json, object : TypeToken<ArrayList<VideoItem?>?>(){}.type) ?: emptyList()

    @TypeConverter fun mediaItemsToString(mediaItems: List<MediaItem>?): String = jsonParser.toJson(mediaItems, object : TypeToken<ArrayList<MediaItem>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToMediaItemsList(json: String): List<MediaItem> = jsonParser.fromJson(json, object : TypeToken<ArrayList<MediaItem?>?>(){}.type) ?: emptyList()

    @TypeConverter fun videoToString(video: Video?): String = Gson().toJson(video)
    @TypeConverter fun jsonToVideo(json: String): Video? = Gson().fromJson(json, Video::class.java)

    @TypeConverter fun advertisingToString(advertising: Advertising?): String = Gson().toJson(advertising)
    @TypeConverter fun jsonToAdvertising(json: String): Advertising? = Gson().fromJson(json, Advertising::class.java)

    @TypeConverter fun menuToString(menu: Menu?): String = Gson().toJson(menu)
    @TypeConverter fun jsonToMenu(json: String): Menu? = Gson().fromJson(json, Menu::class.java)

    /**
     * Sections, puzzles, puzzle images, technology and PWA tabs below all follow this same
     * pattern: the writer falls back to [] and the reader falls back to an empty list.
     */
    @TypeConverter fun sectionsListToString(sections: List<SectionsItem>?): String = jsonParser.toJson(sections, object : TypeToken<ArrayList<SectionsItem>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToSectionsList(json: String): List<SectionsItem> = jsonParser.fromJson(json, object : TypeToken<ArrayList<SectionsItem?>?>(){}.type) ?: emptyList()

    @TypeConverter fun puzzlesListToString(sections: List<Puzzle>?): String = jsonParser.toJson(sections, object : TypeToken<ArrayList<Puzzle>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToPuzzlesList(json: String): List<Puzzle> = jsonParser.fromJson(json, object : TypeToken<ArrayList<Puzzle?>?>(){}.type) ?: emptyList()

    @TypeConverter fun puzzleImagesListToString(sections: List<PuzzleImage>?): String = jsonParser.toJson(sections, object : TypeToken<ArrayList<PuzzleImage>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToPuzzleImagesList(json: String): List<PuzzleImage> = jsonParser.fromJson(json, object : TypeToken<ArrayList<PuzzleImage?>?>(){}.type) ?: emptyList()

    @TypeConverter fun technologyListToString(sections: List<Technology>?): String = jsonParser.toJson(sections, object : TypeToken<ArrayList<Technology>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToTechnologyList(json: String): List<Technology> = jsonParser.fromJson(json, object : TypeToken<ArrayList<Technology?>?>(){}.type) ?: emptyList()

    @TypeConverter fun tabsPwaListToString(tabspwaList: List<TabspwaItem>?): String = jsonParser.toJson(tabspwaList, object : TypeToken<ArrayList<TabspwaItem>?>() {}.type) ?: "[]"
    @TypeConverter fun jsonToTabspwaList(json: String): List<TabspwaItem> = jsonParser.fromJson(json, object : TypeToken<ArrayList<TabspwaItem?>?>(){}.type) ?: emptyList()

    @TypeConverter fun podcastsToString(podcasts: Podcasts?): String = Gson().toJson(podcasts)
    @TypeConverter fun jsonToPodcasts(json: String): Podcasts? = Gson().fromJson(json, Podcasts::class.java)

    @TypeConverter fun fontsToString(fonts: Fonts?): String = Gson().toJson(fonts)
    @TypeConverter fun jsonToFonts(json: String): Fonts? = Gson().fromJson(json, Fonts::class.java)

    @TypeConverter fun editionRulesToString(editionrules: Editionrules?): String = Gson().toJson(editionrules)
    @TypeConverter fun jsonToEditionRules(json: String): Editionrules? = Gson().fromJson(json, Editionrules::class.java)

    @TypeConverter fun mastheadToString(masthead: Masthead?): String = Gson().toJson(masthead)
    @TypeConverter fun jsonToMasthead(json: String): Masthead? = Gson().fromJson(json, Masthead::class.java)

    @TypeConverter fun headerToString(header: Header?): String = Gson().toJson(header)
    @TypeConverter fun jsonToHeader(json: String): Header? = Gson().fromJson(json, Header::class.java)

    /**
     * Map of a string key to a list of subscription products. A null column returns null at once,
     * so the parser is only called for stored text.
     */
    @TypeConverter fun fromStringToSubscriptionsProducts(value: String?): Map<String, List<SubscriptionProduct?>?>? {
        if (value == null) {
            return null
        }
        val mapType: Type = object : TypeToken<Map<String?, List<SubscriptionProduct?>?>?>() {}.type
        // The explicit type argument fixes the generic return type. mapType carries the nullable
        // key and element types to the parser.
        return jsonParser.fromJson<Map<String, List<SubscriptionProduct>?>?>(value, mapType)
    }

    /**
     * Unlike the list writers, this has no [] fallback. Whatever the parser returns, null
     * included, is stored as is, which is why the return type is String?.
     */
    @TypeConverter fun fromSubscriptionsProductsToString(products: Map<String, List<SubscriptionProduct>>?): String? {
        return jsonParser.toJson(
                products,
                object : TypeToken<Map<String, List<SubscriptionProduct>>?>() {}.type
        )
    }

    @TypeConverter fun kioskToString(kiosk: Kiosk?): String = Gson().toJson(kiosk)
    @TypeConverter fun jsonToKiosk(json: String): Kiosk? = Gson().fromJson(json, Kiosk::class.java)

    @TypeConverter fun appratingToString(apprating: Apprating?): String = Gson().toJson(apprating)
    @TypeConverter fun jsonToApprating(json: String): Apprating? = Gson().fromJson(json, Apprating::class.java)

    /**
     * A null list is stored as the text null. The reader below passes an empty string instead when
     * the column itself is null.
     */
    @TypeConverter fun listOfStringsToJson(list: List<String>?): String? {
        return Gson().toJson(list)
    }

    @TypeConverter fun jsonToListOfStrings(json: String?): List<String> {
        // Writing uses Gson directly, but reading uses the parser with a List<String?> token. Any
        // null result from the parser becomes an empty list.
        return jsonParser.fromJson(json ?: "", object : TypeToken<List<String?>?>() {}.type) ?: emptyList()
    }

    /**
     * Gson serialises each element by its runtime class, because the static element type Any tells
     * it nothing about fields.
     */
    @TypeConverter fun listOfAnyToJson(list: List<Any>): String {
        return Gson().toJson(list)
    }
    @TypeConverter fun jsonToListOfAny(json: String): List<Any> {
        // The token gives only List<Any>. So the parser has no element class to rebuild, and the
        // values come back in whatever generic form it chooses for untyped JSON.
        return jsonParser.fromJson(json, object : TypeToken<List<Any>?>() {}.type) ?: emptyList()
    }

    /**
     * Unlike the single-object writers, a null map stays SQL NULL here and is not stored as the
     * text null.
     */
    @TypeConverter fun fromHashMap(value: HashMap<String?, String?>?): String? {
        return if (value == null) null else Gson().toJson(
                value
        )
    }

    /**
     * Null in gives null out without touching Gson. Otherwise the token makes Gson build a HashMap
     * of string keys to nullable string values.
     */
    @TypeConverter fun toHashMap(value: String?): HashMap<String, String?>? {
        return if (value == null) null else Gson().fromJson(
                value,
                object : TypeToken<HashMap<String?, String?>?>() {}.type
        )
    }

    /**
     * The return type is nullable, but Gson still writes a null Localisation as the text null, as
     * in the other single-object writers.
     */
    @TypeConverter fun localisationToString(app: Localisation?): String? = Gson().toJson(app)
    /**
     * A null column reaches Gson as a null string and reads back as a null Localisation.
     */
    @TypeConverter fun jsonTolocalisation(json: String?): Localisation? = Gson().fromJson(json, Localisation::class.java)
}
