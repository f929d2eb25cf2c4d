package ai.jetbrains.code.prompt.llm

import ai.koog.prompt.llm.LLMCapability
import ai.koog.prompt.llm.LLMProvider
import ai.koog.prompt.llm.LLModel

/**
 * Models served through the JetBrains AI Platform; a model's id is the platform profile it is sent to.
 */
object JetBrainsAIModels {
    /**
     * The id doubles as the platform profile. The context holds 128,000 tokens, of which at most
     * 16,384 are output.
     */
    val OpenAI_GPT4o_via_JBAI: LLModel = LLModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt-4o",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Speculation,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.Completion,
        ),
        contextLength = 128_000,
        maxOutputTokens = 16_384,
    )
}
