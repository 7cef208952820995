package com.sollario.livesdk.util.deserialisation

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sollario.livesdk.article.ArticleListResponse
import com.sollario.livesdk.article.ArticlesItem
import java.lang.reflect.Type

/**
 * Reads a feed: an object holding "articles", or the bare array of articles. Entries that are not
 * objects are left out; the order is kept.
 */
class ArticleListDeserializer : JsonDeserializer<ArticleListResponse> {

    private val gson = Gson()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ArticleListResponse {
        val array = when {
            json == null || json.isJsonNull -> null
            json.isJsonArray -> json.asJsonArray
            json.isJsonObject -> json.asJsonObject.get("articles")?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        }
        val articles = array?.filter { it.isJsonObject }?.map { gson.fromJson(it, ArticlesItem::class.java) }
        return ArticleListResponse(articles)
    }
}
