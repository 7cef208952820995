package com.sollario.configlib.model

/** The texts and links of the login page. */
data class Loginpage(
    val description: String?,
    val footertext: String?,
    val forgotpassword: String?,
    val forgotpasswordurl: String?,
    val onlyshowrestoresubs: Boolean?,
    val passhint: String?,
    val subscribebutton: String?,
    val subscribeurl: String?,
    val title: String?,
    val userhint: String?
)
