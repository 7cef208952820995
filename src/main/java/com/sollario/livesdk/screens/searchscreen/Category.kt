/*
 * Defines three fixed category values for the search screen: All, Articles and Pages.
 */
package com.sollario.livesdk.screens.searchscreen

enum class Category {
    All,
    Articles,
    Pages
}
