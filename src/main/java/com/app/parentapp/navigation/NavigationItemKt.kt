/*
 * Extension helpers that patch a NavigationItem in place and return the same instance for
 * chaining, resolve its display title, and map it to the SDK's top-bar item.
 */
package com.app.parentapp.navigation

import android.content.Context
import android.webkit.URLUtil

import com.sollario.livesdk.navigation.TopNavigationItem

/**
 * Null or blank inputs leave fields unchanged, and an icon URL failing URLUtil.isValidUrl is
 * dropped silently. pathToAppend concatenates on every call: appending "/x" twice to "a" gives
 * "a/x/x".
 */
fun NavigationItem.updateDataFromRemote(remoteTitleValue: String?, iconUrl: String?, pathToAppend: String? = null) : NavigationItem {
    this.apply {
        remoteTitleValue?.let {
            if(it.isNotBlank()) this.title = it
        }

        iconUrl?.let {
            if(it.isNotBlank() && URLUtil.isValidUrl(it)) {
                this.iconUrl = it
            }
        }

        pathToAppend?.let {
            this.route += it
        }
    }

    return this
}

fun NavigationItem.updatePathParameters(parameter: String, replaceValue : String) : NavigationItem {
    this.apply {
        this.route = this.route.replace(parameter, replaceValue, false)
    }

    return this
}

fun NavigationItem.getTitle(context: Context) : String {
    return if(this.title.isNotBlank()) {
        this.title
    } else {
        context.getString(this.titleResId)
    }
}

/**
 * Passes tabIcon rather than the stored iconUrl, with value placed before route.
 */
fun NavigationItem.convertToTopBarItem(value: String?, tabIcon : String?): TopNavigationItem {
    return TopNavigationItem(tabIcon,
       icon,
        title,
        type,
        value,
        route
    )
}
