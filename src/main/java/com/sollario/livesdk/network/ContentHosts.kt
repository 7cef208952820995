package com.sollario.livesdk.network

import com.android.volley.toolbox.HurlStack

/**
 * The content-server setting. The code's hosts stay the default; when the system property
 * `sollario.contentServer` holds a base address (e.g. `http://127.0.0.1:8080`), every http(s) URL
 * the app asks for is sent there instead as `<base>/<original host>/<original path>`, which is the
 * form the content server stand-in in stubs/ answers. URLs of this machine stay as they are.
 */
object ContentHosts : HurlStack.UrlRewriter {

    const val PROPERTY = "sollario.contentServer"

    private val absolute = Regex("^https?://([^/?#]+)(.*)$")

    /** Addresses of this machine are left as they are. */
    private val LOCAL = setOf("127.0.0.1", "localhost")

    override fun rewriteUrl(originalUrl: String): String {
        val base = System.getProperty(PROPERTY)?.trimEnd('/')
        if (base.isNullOrEmpty() || originalUrl.startsWith(base)) return originalUrl
        val match = absolute.find(originalUrl) ?: return originalUrl
        val (host, rest) = match.destructured
        if (host.substringBefore(':') in LOCAL) return originalUrl
        return "$base/$host${if (rest.startsWith("/")) rest else "/$rest"}"
    }
}
