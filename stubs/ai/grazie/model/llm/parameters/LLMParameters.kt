// Stand-in for JetBrains' ai.grazie LLM model library, which no registry serves.
package ai.grazie.model.llm.parameters

/**
 * A request parameter, keyed in the request's attributes by [fqdn].
 */
class LLMParameter(val fqdn: String)

object LLMParameters {
    val temperature = LLMParameter("llm.parameters.temperature")
    val predictedOutput = LLMParameter("llm.parameters.predicted-output")
    val responseFormat = LLMParameter("llm.parameters.response-format")

    object ToolChoice {
        val none = LLMParameter("llm.parameters.tool-choice.none")
        val auto = LLMParameter("llm.parameters.tool-choice.auto")
        val required = LLMParameter("llm.parameters.tool-choice.required")
        val named = LLMParameter("llm.parameters.tool-choice.named")
    }
}
