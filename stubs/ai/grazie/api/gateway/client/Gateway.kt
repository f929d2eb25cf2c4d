// Stand-in for JetBrains' ai.grazie API gateway client library, which no registry serves. The
// gateway client opens no connection: it hands each call to the in-process AIPlatformStandIn.
package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatResponse
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import java.net.URI

/**
 * Where a region's platform configuration lives.
 */
sealed class PlatformConfigurationUrl(val url: String) {
    sealed class Production(url: String) : PlatformConfigurationUrl(url) {
        data object GLOBAL : Production("https://config.jetbrains.ai")
    }
}

sealed class ResolutionResult {
    data class Success(val url: String) : ResolutionResult()
    data class FallbackUrl(val url: String, val problems: List<Throwable>) : ResolutionResult()
    data class Failure(val problems: List<Throwable>) : ResolutionResult()
}

/**
 * Resolves the platform address from a configuration address. With no configuration service to
 * ask, a well-formed absolute address resolves to itself and any other fails.
 */
class DefaultUrlResolver(private val url: String, private val httpClient: SuspendableHTTPClient) {
    constructor(url: PlatformConfigurationUrl, httpClient: SuspendableHTTPClient) : this(url.url, httpClient)

    suspend fun resolve(): ResolutionResult =
        try {
            URI(url).toURL()
            ResolutionResult.Success(url)
        } catch (e: Exception) {
            ResolutionResult.Failure(listOf(e))
        }
}

/**
 * Sends chats and quota requests to the platform at [url], signed in with [httpClient]'s token.
 */
class SuspendableAPIGatewayClient(val url: String, private val httpClient: SuspendableHTTPClient, val authType: AuthType) {
    suspend fun chat(profile: LLMProfileID, chat: LLMChat, tools: List<LLMTool>, attributes: Attributes): LLMChatResponse =
        AIPlatformStandIn.chat(httpClient.authData?.token, profile, chat, tools, attributes)

    /**
     * The number of requests the platform has answered for this token.
     */
    suspend fun quotaSpent(): Long = AIPlatformStandIn.quotaSpent(httpClient.authData?.token)
}
