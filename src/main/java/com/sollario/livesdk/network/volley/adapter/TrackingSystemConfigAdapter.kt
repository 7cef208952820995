package com.sollario.livesdk.network.volley.adapter

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sollario.configlib.model.TrackingSystemConfig
import java.lang.reflect.Type

/**
 * Reads one tracking system of the app config. The config server writes property values of any
 * JSON kind (numbers, booleans) where the model holds string maps, and may give the events as an
 * object keyed by event name instead of a list; both are brought to the model's shape first.
 */
class TrackingSystemConfigAdapter : JsonDeserializer<TrackingSystemConfig> {

    private val gson = Gson()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TrackingSystemConfig? {
        if (json == null || !json.isJsonObject) return null
        val obj = json.asJsonObject.deepCopy()
        STRING_MAPS.forEach { key -> obj.get(key)?.takeIf { it.isJsonObject }?.let { obj.add(key, stringValues(it.asJsonObject)) } }
        obj.get("events")?.takeIf { it.isJsonObject }?.let { events ->
            val list = JsonArray()
            events.asJsonObject.entrySet().forEach { (name, templates) ->
                val items = if (templates.isJsonArray) templates.asJsonArray.toList() else listOf(templates)
                items.filter { it.isJsonObject }.forEach { template ->
                    list.add(template.asJsonObject.deepCopy().apply { if (!has("eventName")) addProperty("eventName", name) })
                }
            }
            obj.add("events", list)
        }
        return gson.fromJson(obj, TrackingSystemConfig::class.java)
    }

    private fun stringValues(map: JsonObject): JsonObject = JsonObject().apply {
        map.entrySet().forEach { (key, value) ->
            add(key, if (value.isJsonPrimitive) JsonPrimitive(value.asString) else value)
        }
    }

    private companion object {
        val STRING_MAPS = listOf("defaultEventProperties", "storeProperties")
    }
}
