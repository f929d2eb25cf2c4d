/*
 * Builds a Grazie chat from a prompt by replaying its messages in order onto a chat builder,
 * mapping each message kind to the builder call for that role.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.koog.prompt.dsl.Prompt
import ai.koog.prompt.message.Message

fun Prompt.toLLMChat(): LLMChat {
    val builder = LLMChat.Builder()
    for (message in messages) {
        when (message) {
            is Message.System -> {
                builder.system(message.content)
            }

            is Message.User -> {
                builder.user(message.content)
            }

            is Message.Assistant -> {
                builder.assistantText(message.content)
            }

            is Message.Tool.Call -> {
                // A tool call or result without an id makes error() throw IllegalStateException,
                // which stops the whole conversion instead of adding an entry that cannot be
                // linked.
                val toolCallId = message.id ?: error("Tool call id must be specified for Grazie")

                builder.assistantToolCall(toolCallId, message.tool, message.content)
            }

            is Message.Tool.Result -> {
                val toolCallId = message.id ?: error("Tool call id in result must be specified for Grazie")

                builder.toolResponse(toolCallId, message.tool, message.content)
            }
        }
    }
    return builder.build()
}
