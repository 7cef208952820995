/*
 * Turns configured tracking event templates into concrete parameter maps by filling placeholder
 * tokens such as %DATE% from event input, remembered values and device, app and user state. A
 * subclass looks up a template with trackerEventTemplateFromName, then calls parseParams.
 * parseParams runs populateParams once per property map. Each template value goes through
 * populateValue, which uses getParamValue and its config overrides, and then through
 * applyGlobalParams. storedProperties is shared state: construction fills it with empty entries,
 * updateStoredProperties records values from earlier events, and populateParams reads it when
 * event input leaves a template unresolved.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import com.google.gson.internal.bind.util.ISO8601Utils
import com.sollario.configlib.model.TrackingEvent
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.R
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.MiscUtils
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the builder for its config, context and helper; every lookup reads builder.config at call
 * time, not a cached copy.
 */
abstract class BaseTrackingSystem<T : BaseTrackingBuilder>(private val builder: T) : ITrackingSystem {

    /**
     * Set only when the builder's context is an Activity; updateActivity can replace it later.
     */
    protected var activity: Activity? = null
    /**
     * Property templates that parseParams applies after an event's own properties; an empty map
     * when the config has none.
     */
    protected val defaultEventProperties: Map<String, String>

    /**
     * Tokens filled from device, app and login state rather than from event input. They are
     * applied after event and stored substitution, so an event parameter with the same token name
     * takes precedence.
     */
    val globalParams = listOf(
        "%ORIENTATION%",
        "%CONNECTIVITY_TYPE%",
        "%CONNECTION%",
        "%APP_VERSION%",
        "%USER_AUTH_LEVEL%",
        "%USER_AUTH_TYPE%",
        "%USER_REGISTERED%",
        "%CUSTOMER_TYPE%",
        "%CUSTOMER_ID%",
        "%PLATFORM%",
        "%DEVICE%",
        "%DEVICE_TYPE%",
        "%DEVICE_ADVERTISING_ID%",
        "%LATEST_EDITION%",
        "%BUNDLE_ID%",
        "%EDITION_NAME%",
        "%USERID%",
        "%EMAIL%",
        "%DEVICE_ID%",
        "%TIMESTAMP%",
        "%EDITION_REGION%",
        "%PAGE_SITE_REGION%",
        "%REGION%",
        "%DEVICE_INFO%",
        "%OS_VERSION%",
        "%OS%",
        "%PARENT_SITE%",
        "%PARENT_SITE_REGION%"
    )
    /**
     * Keyed by the names in the config's storeProperties values; those names are matched as tokens
     * inside templates, and the last recorded value for each is kept.
     */
    protected val storedProperties: MutableMap<String, String> = HashMap()

    init {
        // A missing default map becomes empty, so parseParams can pass it as non-null.
        defaultEventProperties = builder.config.defaultEventProperties ?: HashMap()
        if (builder.context is Activity) {
            this.activity = builder.context as Activity?
        }
        // Runs inside init, so an overriding subclass method runs before that subclass's own
        // fields are initialised.
        prepopulateStoredProperties()
    }

    /**
     * Seeds every configured stored name with an empty string, so a token with no recorded value
     * is replaced by "" instead of staying in the output raw.
     */
    open fun prepopulateStoredProperties() {
        val storeProperties = builder.config.storeProperties
        if (storeProperties != null) {
            for ((_, value) in storeProperties) {
                storedProperties[value] = ""
            }
        }
    }

    /**
     * Copies event values into storedProperties through the storeProperties map (event key to
     * stored name). A null key list lets every config key record values. Otherwise only listed
     * config keys do. Null or absent event values leave the previous entry as it is, and any
     * exception is logged and dropped.
     */
    open fun updateStoredProperties(
        configKey: String?,
        eventParams: Map<String, String?>
    ) {
        try {
            val storePropertiesConfigKeys = builder.config.storePropertiesConfigKeys
            if (storePropertiesConfigKeys == null ||
                storePropertiesConfigKeys.contains(configKey)
            ) {
                val storeProperties = builder.config.storeProperties
                if (storeProperties != null) {
                    for ((key, value) in storeProperties) {
                        val propertyValue = eventParams[key]
                        if (propertyValue != null) {
                            storedProperties[value] = propertyValue
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Returns a list of at most one template: the first config event whose name equals eventName.
     * When none matches directly, the tracking helper's alternative names are tried in turn.
     * Returns null when the config has no events or on an exception.
     */
    open fun trackerEventTemplateFromName(eventName: String): List<TrackingEvent?>? {
        try {
            var trackerEventTemplate = builder.config.events
                ?.filter { event -> event?.eventName == eventName }
            if (trackerEventTemplate == null || trackerEventTemplate.isEmpty()) {
                if (builder.mTrackingHelper != null) {
                    val alternativeEventNames =
                        builder.mTrackingHelper!!.translateEventNameToAlternative(eventName)
                    if (alternativeEventNames != null) {
                        for (alternativeEvent in alternativeEventNames) {
                            trackerEventTemplate =
                                builder.config.events
                                    ?.filter { event -> event?.eventName == alternativeEvent }
                            if (trackerEventTemplate != null) {
                                break
                            }
                        }
                    }
                }
            }
            if (trackerEventTemplate != null) {
                // take(1) keeps only the first match, even when the config holds several events
                // under that name.
                return trackerEventTemplate.take(1)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * Builds the output in insertion order. Default properties are written second, so a key
     * present in both maps takes the default's value: properties {"a":"%X%"} and defaults
     * {"a":"b"} give a = "b".
     */
    open fun parseParams(
        inputParams: Map<String, *>?,
        properties: MutableMap<String, String>?,
        defaultProperties: Map<String, String>,
        storedProperties: Map<String, String?>? = null
    ): Map<String, String> {
        val parsedParams: MutableMap<String, String> = LinkedHashMap()
        populateParams(parsedParams, inputParams, properties, storedProperties)
        populateParams(parsedParams, inputParams, defaultProperties, storedProperties)
        return parsedParams
    }

    /**
     * For each key, the template is resolved against event input, then stored properties, then
     * global tokens, and finally lowercased when forceLowerCase is true.
     */
    open fun populateParams(
        params: MutableMap<String, String>,
        inputParams: Map<String, *>?,
        properties: Map<String, String>?,
        storedProperties: Map<String, String?>?
    ) {
        if (properties != null) {
            for ((key, template) in properties) {
                var value = populateValue(template, inputParams)
                // Still containing the whole template means no event key changed it, so the
                // remembered values are tried instead; this reads the field, not the
                // storedProperties argument.
                if (value.contains(template)) {
                    // Try check against stored properties
                    value = populateValue(template, this.storedProperties)
                }
                value = applyGlobalParams(value)
                if (builder.config.forceLowerCase == true) {
                    value = value.lowercase(Locale.ROOT)
                }
                params[key] = value
            }
        }
    }

    /**
     * Replaces each key of eventParams that appears in the text, ignoring case, with that key's
     * value from getParamValue. Text without '%' is returned untouched, and a null map leaves the
     * text as it is. Example: "pub_%DATE%" with {"%DATE%": "10"} and no configured format becomes
     * "pub_" plus the ISO 8601 form of epoch 10 ms.
     */
    open fun populateValue(
        value: String,
        eventParams: Map<String, *>?
    ): String {
        if (!value.contains("%")) {
            return value
        }
        var parsedValue = value

        if (eventParams != null) {
            // Check against event params (for special parsing, like date)
            for ((key, _) in eventParams) {
                if (parsedValue.contains(key, true)) {
                    val paramValue = getParamValue(key, eventParams)
                    parsedValue = parsedValue.replace(key, paramValue, true)
                }
            }
        }

        return parsedValue
    }

    /**
     * Lists the tokens whose values getParamValue treats as dates; overrideValues also uses it to
     * choose a default format.
     */
    open fun isDateParam(param: String): Boolean {
        return when (param) {
            "%PUBLISHED_DATE%", "%EDDATE%", "%ARTICLEPUBTIME%", "%DATE%", "%ARTICLEUPDATETIME%" -> true
            else -> false
        }
    }

    /**
     * Maps a raw input value to its output text, using the override pairs for this token to rename
     * known values. The casts in the first branches throw when the input value is not a String.
     */
    open fun getParamValue(param: String, inputParams: Map<String, *>): String {
        val pairs = overrideValues(param)
        return when (param) {
            "%ARTICLE_DIRECT_CONVERSION%" -> {
                var value = inputParams[param] as String
                if (value == "true" || value == "false") {
                    value = pairs[value] ?: value
                }
                value
            }

            "%SUBSCRIBER%" -> {
                var value = inputParams[param] as String
                if (value == "metered" || value == "premium") {
                    value = pairs[value] ?: value
                }
                value
            }

            "%PURCHASE_ARTICLE_ACCESS_LEVEL%" -> {
                val value = inputParams[param] as String
                if (value == "metered" || value == "premium") {
                    pairs[value] ?: value
                } else {
                    "todo"
                }
            }

            "%PUBLISHED_DATE%", "%EDDATE%", "%ARTICLEPUBTIME%", "%DATE%", "%ARTICLEUPDATETIME%" -> {
                // A non-string or missing date value is treated as empty, which fails every parse
                // and falls through to return "".
                val inputParam = inputParams[param] as? String ?: ""

                try {
                    var dateFormat = ""
                    pairs["format"]?.let {
                        dateFormat = it
                    }

                    if (dateFormat.isNotEmpty()) {
                        // With a configured format, numeric input is read as epoch seconds: "10"
                        // becomes Date(10000). parseInputDateUsingSdf reads the same digits as
                        // milliseconds.
                        if (inputParam.isNotEmpty() && inputParam.toDoubleOrNull() != null) {
                            // Use as epoch
                            val date = Date(inputParam.toLong() * 1000)
                            return SimpleDateFormat(dateFormat, Locale.getDefault()).format(date)
                        }
                        parseInputDateUsingSdf(inputParam)?.let {
                            return SimpleDateFormat(dateFormat, Locale.getDefault()).format(it)
                        }
                    }
                    else {
                        // Without a configured format, a parsed date is written in ISO 8601 form
                        // in UTC by Gson's ISO8601Utils.
                        parseInputDateUsingSdf(inputParam)?.let {
                            return ISO8601Utils.format(it)
                        }
                    }
                } catch (t: Throwable) {
                    Log.w(javaClass.simpleName, "Error parsing [$inputParam]")
                }
                // Reached when parsing fails or throws; the raw input is passed through unchanged.
                inputParam
            }

            "%TYPE%" -> {
                val value = inputParams[param] as String
                "todo"
            }

            else -> {
                // A missing or null value turns into the text "null" here, since toString is
                // called on the nullable value.
                inputParams[param].let {
                    if (it is String)
                        it
                    else it.toString()
                }
            }
        }
    }

    /**
     * Digits-only input is taken as epoch milliseconds. Anything else is tried against each
     * pattern in order, and the first that parses wins. Returns null when none matches.
     */
    open fun parseInputDateUsingSdf(input: String): Date? {
        try {
            val epochTime = input.toLongOrNull()
            if (epochTime != null) {
                return Date(epochTime)
            } else {
                val possibleDateFormats = listOf(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH),
                    SimpleDateFormat("EEE, d MMMM yyyy H:m:s z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, dd MMMM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, d MMM yyyy HH:m:s z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, MM/dd/yy", Locale.ENGLISH),
                    SimpleDateFormat("ddMMyyHHmm", Locale.ENGLISH),
                    SimpleDateFormat("d MMMM yyyy H:m:s z", Locale.ENGLISH),
                    SimpleDateFormat("dd MM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("E, d MMMM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH),
                    SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
                    SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
                    SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                )
                for (inputDateFormat in possibleDateFormats) {
                    try {
                        // Strict parsing rejects out-of-range fields such as month 13 instead of
                        // rolling them into the next year, so a later pattern gets a chance.
                        inputDateFormat.isLenient = false // Do not parse loose values
                        return inputDateFormat.parse(input)
                    } catch (t: Throwable) {
                        Log.w(
                            javaClass.getSimpleName(),
                            "Error trying to SDF: " + t.message
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            Log.w(
                javaClass.getSimpleName(),
                "Error trying to SDF: " + t.message
            )
        }
        return null
    }

    /**
     * A config override whose key matches eventParam ignoring case is returned whole and wins over
     * the format fallbacks below, even if it has no "format" entry. Otherwise, published and
     * article times use lastUpdatedFormat and the other date tokens use dateFormat. Any other case
     * returns an empty map.
     */
    open fun overrideValues(eventParam: String): Map<String, String> {
        val overrides = builder.config.overrides
        if (overrides != null) {
            for (entry in overrides.entries) {
                val key = entry.key
                if (key.lowercase(Locale.ROOT) == eventParam.lowercase(Locale.ROOT)) {
                    return entry.value
                }
            }
        }
        if (isDateParam(eventParam)) {
            when (eventParam) {
                "%PUBLISHED_DATE%", "%ARTICLEPUBTIME%", "%ARTICLEUPDATETIME%" -> {
                    val lastUpdatedFormat = builder.config.lastUpdatedFormat
                    if (!lastUpdatedFormat.isNullOrEmpty()) {
                        val formatMap: MutableMap<String, String> = HashMap()
                        formatMap["format"] = lastUpdatedFormat
                        return formatMap
                    }
                }

                else -> {
                    val dateFormat = builder.config.dateFormat
                    if (!dateFormat.isNullOrEmpty()) {
                        val formatMap: MutableMap<String, String> = HashMap()
                        formatMap["format"] = dateFormat
                        return formatMap
                    }
                }
            }
        }
        return HashMap()
    }

    /**
     * Only tokens listed in globalParams are replaced, each ignoring case, and getGlobalParamValue
     * is called only for tokens actually present. Unknown %...% text is left in place.
     */
    open fun applyGlobalParams(value: String): String {
        if (!value.contains("%")) {
            return value
        }
        var parsedValue = value

        // Apply global values
        for (globalParam in globalParams) {
            if (parsedValue.contains(globalParam, true)) {
                parsedValue =
                    parsedValue.replace(globalParam, getGlobalParamValue(globalParam), true)
            }
        }

        return parsedValue
    }

    /**
     * Override pairs rename the built-in labels. When pairs exist but lack a needed key, the
     * built-in label is used instead, with one exception: for customer type, a missing "anonymous"
     * still gives "not registered".
     */
    open fun getGlobalParamValue(param: String): String {
        val pairs = overrideValues(param)

        return when (param) {
            "%BUNDLE_ID%" -> {
                builder.context.packageName
            }

            "%APP_VERSION%" -> {
                MiscUtils.getAppVersion(builder.context)
            }

            "%DEVICE%" -> if (DeviceUtils.isPhone(builder.context)) {
                // An override that is present but empty is ignored, so the label never becomes
                // blank.
                pairs["androidphone"]?.takeIf { it.isNotEmpty() } ?: "android phone"
            } else {
                pairs["androidtablet"]?.takeIf { it.isNotEmpty() } ?: "android tablet"
            }

            "%DEVICE_ID%" -> {
                Build.MODEL
            }

            "%DEVICE_INFO%" -> {
                Build.MODEL
            }

            "%DEVICE_TYPE%" -> if (DeviceUtils.isPhone(builder.context)) "mobile" else "tablet"
            "%CUSTOMER_ID%", "%USERID%" -> {
                // Customer id and user id share this value; no customer id gives an empty string.
                return ReaderManagerInstance.getInstance().securityManager.userDetails.customerId ?: ""
            }

            "%EMAIL%" -> {
                return ReaderManagerInstance.getInstance().securityManager.userDetails.userEmail ?: "not logged in"
            }

            "%PLATFORM%" -> {
                "android"
            }

            "%OS%", "%OS_VERSION%" -> {
                Build.VERSION.RELEASE
            }

            "%CONNECTIVITY_TYPE%", "%CONNECTION%" -> {
                if (NetworkUtils.isConnected(builder.context)) {
                    if (!NetworkUtils.isConnectedWifi(builder.context)) {
                        NetworkUtils.getNetworkClass(builder.context)
                    } else {
                        "wifi"
                    }
                } else {
                    "offline"
                }
            }

            "%CUSTOMER_TYPE%", "%USER_REGISTERED%" -> {
                // The override keys are "anonymous" and "registered"; login state alone decides
                // which one is used.
                val registered = ReaderManagerInstance.getInstance().securityManager.isLoggedIn
                if (!pairs.isEmpty()) {
                    if (!registered) {
                        pairs["anonymous"] ?: "not registered"
                    } else {
                        pairs["registered"] ?: "registered"
                    }
                } else {
                    if (!registered) "not registered" else "registered"
                }
            }

            "%USER_AUTH_LEVEL%" -> {
                val authenticated =
                    ReaderManagerInstance.getInstance().securityManager.isLoggedIn
                if (!pairs.isEmpty()) {
                    if (authenticated) {
                        pairs["premiumLoggedIn"] ?: "premium"
                    } else {
                        pairs["anonymous"] ?: "anonymous"
                    }
                } else {
                    if (authenticated) "premium" else "anonymous"
                }
            }

            "%USER_AUTH_TYPE%" -> {
                val authenticated =
                    ReaderManagerInstance.getInstance().securityManager.isLoggedIn
                val subscribed =
                    ReaderManagerInstance.getInstance().securityManager.hasSubscription()
                // Subscription is checked before login, so a subscriber always gets the subscribed
                // label whether or not logged in.
                if (!pairs.isEmpty()) {
                    if (subscribed) {
                        pairs["premiumLoggedIn"] ?: "iap"
                    } else if (authenticated) {
                        pairs["loggedIn"] ?: "registered"
                    } else {
                        pairs["anonymous"] ?: "guest"
                    }
                } else {
                    if (subscribed) {
                        "iap"
                    } else if (authenticated) {
                        "registered"
                    } else {
                        "guest"
                    }
                }
            }

            "%ORIENTATION%" -> if (builder.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
            "%LATEST_EDITION%" -> {
                // Formats the current day in the device's default locale as month/day/year.
                val editionDate = Date(System.currentTimeMillis())
                SimpleDateFormat(
                    "MM/dd/yyyy",
                    Locale.getDefault()
                ).format(editionDate)
            }

            "%PAGE_SITE_REGION%", "%PARENT_SITE_REGION%", "%EDITION_REGION%", "%REGION%" -> {
                // All four region tokens resolve to the same string resource.
                builder.context.getString(R.string.analytics_region)
            }

            "%EDITION_NAME%" -> {
                // Edition name and timestamp both give the current time in milliseconds as text.
                System.currentTimeMillis().toString()
            }

            "%TIMESTAMP%" -> {
                System.currentTimeMillis().toString()
            }

            else -> param
        }
    }

    override fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * The lifecycle hooks do nothing here; subclasses override the ones they need.
     */
    override fun onPause(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun onNewIntent(activity: Activity) {}

    /**
     * Maps short app codes to edition region labels; any unrecognised code gives "uk".
     */
    open fun getEditionRegion(shortAppCode: String): String {
        return when (shortAppCode) {
            "TIMULS" -> "ulster"
            "TIMIRE" -> "ireland"
            "TIMSCO" -> "scotland"
            "THETIM" -> "national"
            else -> "uk"
        }
    }

    /**
     * "TIMSCO" and "TIMULS" share "row", "TIMIRE" gives "ireland", and any other code gives "uk".
     */
    open fun getParentSiteRegion(shortAppCode: String): String {
        return when (shortAppCode) {
            "TIMIRE" -> "ireland"
            "TIMSCO", "TIMULS" -> "row"
            else -> "uk"
        }
    }
}
