/*
 * Holds serializable LLM client settings with defaults and validates the token sampling limit
 * whenever an instance is built.
 */
package ai.grazie.code.agents.ideformer.model.llm

import ai.grazie.code.agents.core.isPositive
import ai.grazie.code.agents.core.model.Temperature
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import kotlinx.serialization.Serializable

@Serializable
public data class GrazieLLMConfig(
    public val profile: LLMProfileID = OpenAIProfileIDs.Chat.GPT4oMini,
    public val clientAgentName: String = "ideformer",
    public val clientAgentVersion: String = "dev",
    public val maxTokensToSample: Int = 256,
    public val temperature: Temperature = Temperature.MAX,
) : LLMConfig() {
    init {
        // require throws IllegalArgumentException with this message when isPositive returns false
        // for maxTokensToSample, so no such instance is created.
        require(maxTokensToSample.isPositive()) { "Token sampling limit must be positive!" }
    }
}
