/*
 * Builds prompt executors backed by a GrazieLLMClient. The token-based factory sets up an HTTP
 * client with backoff and V5 auth, resolves the gateway URL for the chosen environment and region,
 * and creates the gateway and LLM clients. It then passes them to the client-based factory, which
 * adds a caching layer only when a cache is given. quota peels off caching layers to reach the
 * GraziePromptExecutor and asks its client for the quota, and any other executor yields null.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.api.gateway.client.DefaultUrlResolver
import ai.grazie.api.gateway.client.PlatformConfigurationUrl
import ai.grazie.api.gateway.client.ResolutionResult
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableClientWithBackoff
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.model.GrazieEnvironment
import ai.koog.prompt.cache.model.PromptCache
import ai.koog.prompt.executor.llms.SingleLLMPromptExecutor
import ai.koog.prompt.executor.model.PromptExecutor

class GraziePromptExecutor internal constructor(
    val llmClient: GrazieLLMClient,
) : PromptExecutor by SingleLLMPromptExecutor(llmClient)

/**
 * Constructs [PromptExecutor] based on JetBrains AI Platform using an active API token.
 */
suspend fun createGraziePromptExecutor(
    token: String,
    grazieEnvironment: GrazieEnvironment = GrazieEnvironment.Production,
    grazieRegion: PlatformConfigurationUrl = PlatformConfigurationUrl.Production.GLOBAL,
    grazieAgent: GrazieAgent? = null,
    authType: AuthType = AuthType.User,
): PromptExecutor {
    /**
     * This one client, with the token's auth data and backoff, serves both URL resolution and the
     * gateway client.
     */
    val httpClient = SuspendableHTTPClient.WithV5(
        SuspendableClientWithBackoff(GrazieKtorHTTPClient.Client.default), AuthData(token, grazieAgent = grazieAgent)
    )

    val url = when (grazieEnvironment) {
        GrazieEnvironment.Production -> DefaultUrlResolver(grazieRegion, httpClient)
        // Staging does not use the region value itself: GLOBAL selects the first fixed config URL,
        // and any other region selects the second.
        GrazieEnvironment.Staging -> DefaultUrlResolver(
            if (grazieRegion == PlatformConfigurationUrl.Production.GLOBAL) "https://config.stgn.jetbrains.ai"
            else "https://config.stgn.ai.jetbrains.com.cn/config/JetBrainsAIPlatform.json",
            httpClient
        )
    }.resolve().let {
        // A fallback URL is still used after its problems are printed to standard output.
        when (it) {
            is ResolutionResult.Failure -> throw it.problems.first()
            is ResolutionResult.FallbackUrl -> {
                println(it.problems)
                it.url
            }
            is ResolutionResult.Success -> it.url
        }
    }

    val client = SuspendableAPIGatewayClient(url, httpClient, authType)
    /**
     * No cache is passed here, so the result is the uncached GraziePromptExecutor.
     */
    return createGraziePromptExecutor(GrazieLLMClient(client))
}

/**
 * Constructs [PromptExecutor] using a pre-created [llmClient].
 */
fun createGraziePromptExecutor(llmClient: GrazieLLMClient, cache: PromptCache? = null): PromptExecutor {
    val prompt = GraziePromptExecutor(llmClient)
    return if (cache != null) CachedGraziePromptExecutor(cache, prompt) else prompt
}

/**
 * Retrieves Grazie quota for the executor, if available.
 */
suspend fun PromptExecutor.quota(): GrazieLLMClient.Quota? =
    when (val e = unwrap()) {
        is GraziePromptExecutor -> e.llmClient.quota()
        else -> null
    }

/**
 * Recurses through nested cache wrappers, so Cached(Cached(G)) yields G.
 */
private fun PromptExecutor.unwrap(): PromptExecutor =
    when (this) {
        is CachedGraziePromptExecutor -> nested.unwrap()
        else -> this
    }
