/*
 * Keeps one process-wide, mutable table from UI string keys to display text, seeded with English
 * defaults, and resolves keys against it with a fallback to the key itself. All state sits in the
 * companion object, so reads and writes go straight to a single shared map. Text supplied later
 * replaces or extends the defaults for every caller that looks up afterwards. Lookups made before
 * new text is supplied keep returning the default, so callers that want the supplied text must
 * provide it first.
 */
package com.sollario.livesdk.util.translation

/**
 * The private constructor leaves no way to create an instance, so all use goes through the
 * companion on the class name. For example, TranslateString.getTranslation("done") returns "Done".
 */
class TranslateString private constructor(){
    /**
     * The companion object is initialized once, the first time the class is used. The defaults
     * below are therefore built a single time and then shared by every caller in the process.
     */
    companion object {
        /**
         * Inferred as HashMap<String, String>: the val fixes only the reference, and since it is
         * public, any code may read or change entries directly without going through the functions
         * below. Pairs are inserted in list order, so a key listed twice keeps its last value.
         * currentlyListening, subscribeNow and search repeat with equal text, but searchForATopic
         * is first "Search for a topic..." and then "Search Topics", so the map holds "Search
         * Topics". Values are plain strings, so the "\n" in checkInternetConnection is a real line
         * break that gives two lines of text.
         */
        val translationsMap = hashMapOf(
                "articleBookmarked" to "Article bookmarked...",
                "changeDate" to "Change Date",
                "currentlyListening" to "Currently Listening",
                "pickStartDate" to "Pick start date",
                "selectDate" to "Select a Date",
                "endDate" to "End Date",
                "startDate" to "Start Date",
                "breakingNews" to "BREAKING NEWS",
                "advertisementHeadline" to "ADVERTISEMENT",
                "addToQueue" to "Add to queue",
                "confirmSkipOnAccount" to "Are you sure you want to skip? If you don't already have an account, you will not be able to access this subscription on other devices!",
                "cancel" to "Cancel",
                "changeDataUsage" to "Change your data usage settings in the app below",
                "dataUsage" to "Data Usage",
                "chooseYourTopics" to "Choose your topics from the list below, this will populate the content in the app",
                "clearCache" to "Clear app data",
                "clearCacheWarning" to "Clearing the cache will delete all stored data including your bookmarks, are you sure?",
                "clear" to "Clear",
                "completed" to "Completed",
                "contentNotFound" to "Content Not Found",
                "currentlyListening" to "Currently Listening",
                "deletingAccount" to "Deleting Account",
                "deletingArticleBookmark" to "Removing bookmark...",
                "dismiss" to "Dismiss",
                "done" to "Done",
                "enableNotificationsInfo" to "Enable notifications to stay on top of important stories of the day.",
                "enterShortcode" to "Enter Short Code...",
                "enterNewShortcode" to "Enter a new short code",
                "errorLoadingApplication" to "Error Loading Application",
                "errorLoadingContent" to "Error Loading Content",
                "followAll" to "Follow all",
                "followTopics" to "Follow topics",
                "follow" to "Follow",
                "getNewsAlert" to "Get news alerts",
                "goToQueue" to "Go to queue",
                "loggedIn" to "Logged In",
                "myTopics" to "My Topics",
                "nowPlaying" to "NOW PLAYING",
                "next" to "Next",
                "notSubscribedYet" to "Not subscribed yet?",
                "notice" to "Notice",
                "ok" to "OK",
                "or" to "Or",
                "personalizeReadingExperience" to "Personalise your reading experience when reading editions inside the app.",
                "editionsSettings" to "Edition Settings",
                "playNow" to "Play Now",
                "player" to "Player",
                "playerDescription" to "Choose your audio content you want to play",
                "checkInternetConnection" to "Please check your internet connection and try again.\nTap to retry",
                "tryAgainLater" to "Please try again later",
                "previous" to "Previous",
                "readMoreArticles" to "Read More Articles",
                "registering" to "Registering",
                "pageCounter" to "Page: %@",
                "noResults" to "No results for",
                "errorLoadingWithValue" to "Error Loading: ",
                "buildNumberLabel" to "Build Number: ",
                "registrationSuccessful" to "Registration Successful",
                "remove" to "Remove",
                "resume" to "Resume",
                "retry" to "Retry",
                "searchTopics" to "Search Topics",
                "searchForATopic" to "Search for a topic...",
                "searchForArticleTopics" to "Search for articles, topics and much more...",
                "search" to "Search",
                "selectAll" to "Select All",
                "selectADate" to "Select a Date",
                "selectOption" to "Select an option",
                "select" to "Select",
                "shortCode" to "Short Code",
                "signIn" to "Sign In",
                "skip" to "Skip",
                "subscribeNow" to "Subscribe Now",
                "goneWrongLoading" to "Something has gone wrong loading products. Please try again",
                "goneWrongTryAgain" to "Something went wrong, please try again.",
                "goneWrongInternet" to "Something went wrong. Please check your internet connection and try again.",
                "goneWrongTryLater" to "Something went wrong. Please try again later.",
                "goneWrongTry" to "Something went wrong. Please try again",
                "submit" to "Submit",
                "subscribe" to "Subscribe",
                "subscribed" to "Subscribed",
                "tapToRetry" to "Tap to retry",
                "downloadWithoutInternet" to "The next time you're online, try downloading some content that you can view without an internet connection in the My Content tab.",
                "bookmarkArticle" to "To add to this list, tap on the bookmark icon so you can continue reading your articles.",
                "bookmarkPages" to "To add to this list, tap on the bookmark icon so you can continue reading your pages",
                "bookmarkVideos" to "To add to this list, tap on the bookmark icon so you can continue watching your videos.",
                "downloadPodcasts" to "To add to this list, tap on the download icon so you can continue listening your podcasts.",
                "downloadPuzzles" to "To add to this list, tap on the bookmark icon so you can continue playing your puzzles.",
                "downloadPapers" to "To add to this list, tap on the download icon so you can continue reading your papers.",
                "tryAgain" to "Try again",
                "continueText" to "Continue",
                "upNext" to "UP NEXT",
                "unfollowAll" to "Unfollow all",
                "unfollow" to "Unfollow",
                "videoUnavailable" to "Video Unavailable",
                "viewMore" to "View More",
                "problemRemovingDetails" to "We're having a problem removing your details at this time",
                "cancelWithAppleGoogle" to "While your account has been deleted, your in-app subscription is still active and will need to be cancelled with Apple/Google",
                "deleteStoredData" to "Yes, delete all stored data",
                "improveReadingExperience" to "You can improve your reading experience by selecting topics, which you can reorder to suit your needs",
                "noSavedPages" to "You don't have any saved pages",
                "noSavedArticles" to "You don’t have any saved articles",
                "noSavedPapers" to "You don’t have any saved papers",
                "noSavedPodcasts" to "You don’t have any saved podcasts",
                "noSavedPuzzles" to "You don’t have any saved puzzles",
                "noSavedVideos" to "You don’t have any saved videos",
                "notFollowingTopics" to "You're not following any topics...",
                "userOffline" to "You're offline",
                "detailsRemoved" to "Your details have now been removed",
                "readingPreferencesEditionTabTitle" to "Paper",
                "readingPreferencesLiveTabTitle" to "Live News",
                "readingPreferencesDescription" to "Choose the view that you would like to see when you launch the app. This can be changed later in Settings.",
                "settingsMobileData" to "Mobile data while downloading",
                "autoDeleteEditionsAfter" to "Auto delete editions after",
                "topicSelectorFollowingTopics" to "Following",
                "topicSelectorNotFollowingTopics" to "Not Following",
                "clearCacheTime3Days" to "3 Days",
                "clearCacheTime7Days" to "7 Days",
                "clearCacheTime14Days" to "14 Days",
                "clearCacheTime21Days" to "21 Days",
                "clearCacheTime30Days" to "30 Days",
                "clearCacheTimeDoNotDelete" to "Do not delete",
                "subscribeNow" to "Subscribe Now",
                "readingPreferencesLiveDescription" to "A regularly updated live feed experience that can be customised to show only the topics you care about most",
                "readingPreferencesEditionDescription" to "A digital version of the printed newspaper, which includes extra content sections exclusively for subscribers.",
                "puzzleBookmarked" to "Puzzle bookmarked",
                "deletingPuzzleBookmark" to "Removing bookmark",
                "downloadEditionsWhileReading" to "Download editions while reading",
                "search" to "Search",
                "searchForATopic" to "Search Topics",
                "readingPreferencesTitle" to "Reading Preferences",
                "searchTopicsPush" to "Search topics here…",
                "chooseTopicsPush" to "Choose the topics you wish to receive push notifications about to always keep up to date, to turn off all notifications you need to do this via your device notification settings. ",
                "offlineErrorMessage" to "You are currently offline. Please connect to a Wi-Fi network and try again.",
                "username" to "Email",
                "password" to "Password",
                "login" to "Login",
                "logout" to "Logout",
                "forgotPassword" to "Forgotten Password?",
                "usePaperCode" to "Use Paper Code",
                "downloadingPodcast" to "Downloading podcast...",
                "deletingPodcast" to "Deleting podcast...",
                "pushNotifications" to "Push Notifications",
                "turnOnNotification" to "Turn on Notifications",
                "turnOnNotificationMessage" to "You don’t have notifications turned on. Allow notifications via your phone settings via the button below.",
                "clearAppDataIndicator" to "Deleting app data...",
                "fitToWidth" to "Fit to Width",
                "fitToWidthDescription" to "Select this option if you want your edition to always be 100% width of the screen and scroll down. Disabled will always show the full content to your screen height.",
                "doublePageInLandscape" to "Double page in landscape",
                "doublePageInLandscapeDescription" to "When viewing the edition in landscape this option will always put it into double page mode.")

        /**
         * Never returns null: a known key yields its stored text and any other key yields itself.
         * So getTranslation("retry") gives "Retry", and getTranslation("Retry") also gives "Retry"
         * because that key is unknown and echoed back. Matching is exact and case-sensitive. No
         * formatting is done, so values such as pageCounter's "Page: %@" or
         * errorLoadingWithValue's trailing space come back as stored, and the caller must fill in
         * or append the rest.
         */
        fun getTranslation(toTranslate: String): String {
            // The elvis fallback covers only a missing key, since the map's value type is non-null
            // String and no entry can hold null.
            return translationsMap[toTranslate] ?: toTranslate
        }
        /**
         * Adds a key or replaces its current text, whether that text came from the defaults, from
         * setTranslations or from an earlier call. Only later lookups see the change; strings
         * already returned to callers stay as they were.
         */
        fun addTranslation(key : String, translation: String) {
            translationsMap[key] = translation
        }
        /**
         * Merges rather than replaces: keys in the argument overwrite matching entries, and keys
         * it lacks keep their current text. For example, passing a map holding only "ok" to "Vale"
         * makes getTranslation("ok") return "Vale", while getTranslation("cancel") still returns
         * "Cancel". An empty map changes nothing. The parameter is a HashMap, so a read-only map
         * built with mapOf must be converted before it can be passed.
         */
        fun setTranslations(map: HashMap<String, String>) {
            translationsMap.putAll(map)
        }
    }

}
