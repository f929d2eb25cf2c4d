package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.koog.prompt.executor.llms.SingleLLMPromptExecutor
import ai.koog.prompt.executor.model.PromptExecutor

/**
 * All prompt execution is delegated to a single-client executor built around llmClient.
 */
class GraziePromptExecutor internal constructor(
    val llmClient: GrazieLLMClient,
) : PromptExecutor by SingleLLMPromptExecutor(llmClient)
