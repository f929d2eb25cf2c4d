// Stand-in for JetBrains' ai.grazie LLM model library, which no registry serves.
package ai.grazie.model.llm.profile

import kotlinx.serialization.Serializable

/**
 * Names the model (profile) a chat is sent to; serialized as its plain id.
 */
@Serializable
@JvmInline
value class LLMProfileID(val id: String)

object OpenAIProfileIDs {
    object Chat {
        val GPT4oMini = LLMProfileID("openai-gpt-4o-mini")
    }
}
