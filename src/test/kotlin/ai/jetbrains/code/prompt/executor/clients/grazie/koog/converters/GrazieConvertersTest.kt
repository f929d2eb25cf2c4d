/*
 * Tests the converters from Koog prompt types to Grazie request types. The three cases are a chat
 * containing a tool call, LLM parameters turned into attributes keyed by parameter fqdn, and a
 * tool descriptor turned into a JSON schema.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters

import ai.grazie.model.llm.parameters.LLMParameters
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.prompt.dsl.prompt
import ai.koog.prompt.llm.LLMCapability
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.prompt.message.Message
import ai.koog.prompt.message.ResponseMetaInfo
import ai.koog.prompt.params.LLMParams
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class GrazieConvertersTest {
    @Test
    fun `toLLMChat fails on a tool call without id`() {
        val chat = prompt("no-id") {
            user("Read the file")
            // A tool call built with a null id.
            message(Message.Tool.Call(null, "read_file", "{}", ResponseMetaInfo.Empty))
        }

        // Conversion throws IllegalStateException instead of producing a chat with an id-less
        // call.
        val e = assertFailsWith<IllegalStateException> { chat.toLLMChat() }
        assertEquals("Tool call id must be specified for Grazie", e.message)
    }

    @Test
    fun `toAttributes drops a temperature the model cannot take`() {
        val model = JetBrainsAIModels.OpenAI_GPT4o_via_JBAI
        // The same model minus the Temperature capability; this is the only difference between the
        // two calls below.
        val noTemperature = model.copy(capabilities = model.capabilities - LLMCapability.Temperature)
        val params = LLMParams(temperature = 0.3)

        assertEquals(0.3, params.toAttributes(model)[LLMParameters.temperature.fqdn])
        // Once the capability is removed, the temperature key is absent from the attributes
        // altogether.
        assertNull(params.toAttributes(noTemperature)[LLMParameters.temperature.fqdn])
    }

    @Test
    fun `toJSONSchema lists only required parameters as required`() {
        val tool = ToolDescriptor(
            name = "search",
            description = "Searches files",
            requiredParameters = listOf(ToolParameterDescriptor("pattern", "Regex", ToolParameterType.String)),
            optionalParameters = listOf(ToolParameterDescriptor("limit", "Max results", ToolParameterType.Integer)),
        )

        val schema = tool.toJSONSchema()

        // properties lists both parameters, while required names only pattern, so limit stays
        // optional.
        assertEquals(setOf("pattern", "limit"), (schema["properties"] as JsonObject).keys)
        assertEquals(JsonArray(listOf(JsonPrimitive("pattern"))), schema["required"])
    }
}
