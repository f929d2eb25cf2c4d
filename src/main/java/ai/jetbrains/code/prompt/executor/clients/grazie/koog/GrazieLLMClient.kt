package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.llm.profile.LLMProfileID
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toAttributes
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toLLMTool
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.dsl.ModerationResult
import ai.koog.prompt.dsl.Prompt
import ai.koog.prompt.executor.clients.LLMClient
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.message.Message
import ai.koog.prompt.message.ResponseMetaInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Clock

/**
 * [LLMClient] over the JetBrains AI Platform gateway. The model's id is sent as the platform profile.
 */
class GrazieLLMClient(private val client: SuspendableAPIGatewayClient) : LLMClient {
    /**
     * Platform requests spent so far with this client's token.
     */
    data class Quota(val spent: Long)

    /**
     * A reply that calls tools gives one [Message.Tool.Call] per call, with the platform's call id;
     * any other reply gives one [Message.Assistant] with its text.
     */
    override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> {
        /**
         * The model id is sent as the platform profile id, and sampling parameters come from the
         * prompt's params.
         */
        val response = client.chat(LLMProfileID(model.id), prompt.toLLMChat(), tools.map { it.toLLMTool() }, prompt.params.toAttributes(model))
        /**
         * One meta info, and so one timestamp, is shared by every message of this reply.
         */
        val metaInfo = ResponseMetaInfo.create(Clock.System)
        /**
         * When the reply has tool calls, its text content is not returned.
         */
        return response.toolCalls.map { Message.Tool.Call(it.id, it.name, it.arguments, metaInfo) }
            .ifEmpty { listOf(Message.Assistant(response.content, metaInfo)) }
    }

    /**
     * This emits once, with the whole reply after it completes, and sends no tools.
     */
    override fun executeStreaming(prompt: Prompt, model: LLModel): Flow<String> = flow {
        emit(client.chat(LLMProfileID(model.id), prompt.toLLMChat(), emptyList(), prompt.params.toAttributes(model)).content)
    }

    /**
     * This always throws, whatever the prompt or model.
     */
    override suspend fun moderate(prompt: Prompt, model: LLModel): ModerationResult =
        throw UnsupportedOperationException("Moderation is not available through the JetBrains AI Platform")

    /**
     * Each call asks the platform again; nothing is cached.
     */
    suspend fun quota(): Quota = Quota(client.quotaSpent())
}
