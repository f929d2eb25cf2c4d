// Stand-in for JetBrains' ai.grazie LLM model library, which no registry serves.
package ai.grazie.model.llm.chat.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The form the model's answer must take.
 */
@Serializable
sealed class LLMResponseFormat {
    /**
     * A JSON answer that follows [schema].
     */
    @Serializable
    @SerialName("json")
    data class Json(val schema: JsonObject, val name: String) : LLMResponseFormat()
}
