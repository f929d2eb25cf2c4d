package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.koog.prompt.cache.model.PromptCache
import ai.koog.prompt.executor.cached.CachedPromptExecutor
import ai.koog.prompt.executor.model.PromptExecutor

/**
 * [PromptExecutor] that wraps an existing instance of [GraziePromptExecutor] with a caching layer.
 */
internal class CachedGraziePromptExecutor(private val cache: PromptCache, val nested: PromptExecutor) :
    PromptExecutor by CachedPromptExecutor(cache, nested)
