/*
 * Bridges JavaScript calls from a WebView into Kotlin: every exposed method turns its string
 * argument into a MessageBody and hands it to the single callback given at construction. Android
 * calls these methods on a WebView background thread, so the callback runs there too.
 */
package com.sollario.livesdk.util.translation

import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson

class JavaScriptInterface(private val function :(MessageBody) -> Unit) {

    @JavascriptInterface
    public fun receiveMessage(data: String){
        // The callback also runs inside this try, so a throwable it raises is caught and logged
        // here as a parse failure too.
        try{
            val body: MessageBody = Gson().fromJson(data, MessageBody::class.java)
            function.invoke(body)
            //Push event Data/Object up to handle as necessary
        }catch (e: Throwable){
            Log.w(this.javaClass.simpleName, "Error - unable to parse [$data] to MessageBody")
        }
    }

    @JavascriptInterface
    public fun showHeader(data: String){
        Log.v("Fine", "Fine")
        val body = MessageBody(data, "", "")
        function.invoke(body)
    }

    @JavascriptInterface
    public fun hideHeader(data: String){
        Log.v("Fine A", "Fine A")
        val body = MessageBody(data, "", "")
        function.invoke(body)
    }


    @JavascriptInterface
    public fun imageClick(imageSrc: String){
        val body = MessageBody("imageClicked", "", imageSrc)
        //Push event Data/Object up to handle as necessary
        function.invoke(body)
    }
}
