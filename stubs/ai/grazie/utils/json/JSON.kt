// Stand-in for JetBrains' ai.grazie utils library, which no registry serves.
package ai.grazie.utils.json

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Encodes values as JSON text.
 */
class JSON(private val json: Json) {
    fun <T> string(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    companion object {
        val Default = JSON(Json)
    }
}

/**
 * A JSON object value.
 */
data class JSONObject(val json: JsonObject)
