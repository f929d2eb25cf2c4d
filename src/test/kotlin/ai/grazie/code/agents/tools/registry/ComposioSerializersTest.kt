/*
 * Checks how composio result types encode to single JSON strings. A variable becomes a line naming
 * its class, and a method body is fenced with line numbers that start at its start line. A list
 * serializer writes one headed section per item.
 */
package ai.grazie.code.agents.tools.registry

import ai.grazie.code.agents.tools.registry.tools.composio.ComposioSearchResultSerializer
import ai.grazie.code.agents.tools.registry.tools.composio.FullMethodData
import ai.grazie.code.agents.tools.registry.tools.composio.Language
import ai.grazie.code.agents.tools.registry.tools.composio.MethodMetaInfo
import ai.grazie.code.agents.tools.registry.tools.composio.VariableMetaInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals

class ComposioSerializersTest {
    /**
     * Encodes the value with the given serializer and takes the content of the resulting JSON
     * primitive, so every serializer under test must produce a string.
     */
    private fun <T> KSerializer<T>.text(value: T) = Json.encodeToJsonElement(this, value).jsonPrimitive.content

    private val variable = VariableMetaInfo("count", "Counter")

    @Test
    fun `variable meta info names its class`() {
        assertEquals("count | defined in class `Counter`", VariableMetaInfo.Serializer.text(variable))
    }

    @Test
    fun `full method data fences the numbered body`() {
        val method = FullMethodData(MethodMetaInfo("fun run()"), Language.KOTLIN, 7, "fun run() {\n    go()\n}")

        assertEquals("fun run()\n```kotlin\n7: fun run() {\n8:     go()\n9: }\n```", FullMethodData.Serializer.text(method))
    }

    @Test
    fun `search results become one section per item`() {
        // Sections are numbered from 0. Each body is the JSON object from the element serializer
        // passed in, not the text VariableMetaInfo.Serializer writes.
        assertEquals(
            """
            ## Details about shortlisted result ID 0:
            {"name":"count","containingClass":"Counter"}
            ## Details about shortlisted result ID 1:
            {"name":"x","containingClass":"P"}
            """.trimIndent(),
            ComposioSearchResultSerializer(VariableMetaInfo.serializer()).text(listOf(variable, VariableMetaInfo("x", "P")))
        )
    }
}
