// Stand-in for JetBrains' ai.grazie LLM model library, which no registry serves.
package ai.grazie.model.llm.chat.v5

/**
 * A chat in order. A message of [Role.Assistant] with a [Message.toolCallId] is a tool call whose
 * content is its JSON arguments; a [Role.Tool] message is the response to the call of that id.
 */
class LLMChat(val messages: List<Message>) {
    enum class Role { System, User, Assistant, Tool }

    data class Message(val role: Role, val content: String, val toolCallId: String? = null, val toolName: String? = null)

    class Builder {
        private val messages = mutableListOf<Message>()

        fun system(text: String) = apply { messages += Message(Role.System, text) }
        fun user(text: String) = apply { messages += Message(Role.User, text) }
        fun assistantText(text: String) = apply { messages += Message(Role.Assistant, text) }

        fun assistantToolCall(id: String, name: String, arguments: String) =
            apply { messages += Message(Role.Assistant, arguments, id, name) }

        fun toolResponse(id: String, name: String, result: String) =
            apply { messages += Message(Role.Tool, result, id, name) }

        fun build(): LLMChat = LLMChat(messages.toList())
    }
}

/**
 * The model's answer: its [content] text, or the tools it calls.
 */
data class LLMChatResponse(val content: String, val toolCalls: List<LLMToolCall> = emptyList())

/**
 * A call of tool [name] with JSON [arguments]; its response must name the same [id].
 */
data class LLMToolCall(val id: String, val name: String, val arguments: String)
