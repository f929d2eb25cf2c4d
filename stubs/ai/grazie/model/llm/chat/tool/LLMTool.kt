// Stand-in for JetBrains' ai.grazie LLM model library, which no registry serves.
package ai.grazie.model.llm.chat.tool

import ai.grazie.utils.json.JSONObject

/**
 * A tool offered to the model; [parameters] hold its arguments' JSON schema.
 */
data class LLMTool(val name: String, val description: String, val parameters: Parameters) {
    data class Parameters(val schema: JSONObject)
}
