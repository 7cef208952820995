/*
 * Holds the my-content screen state: a loading flag, optional tab configuration and error text.
 */
package com.sollario.livesdk.screens.mycontent

import com.sollario.livesdk.appconfig.Mycontent

data class MyContentScreenState(
  val isLoading: Boolean = false,
  val tabs: Mycontent? = null,
  val error: String = ""
)
