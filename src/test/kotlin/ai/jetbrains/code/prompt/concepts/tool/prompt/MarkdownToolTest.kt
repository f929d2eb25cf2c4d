/*
 * Checks how the markdown builder's tool extension renders a ToolDescriptor. The tool name appears
 * as a level-3 heading. Required and optional parameters each get a level-4 section, and every
 * parameter is shown as its bold name, its type in parentheses and its description. A section is
 * left out when it has no parameters.
 */
package ai.jetbrains.code.prompt.concepts.tool.prompt

import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.prompt.markdown.markdown
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertFalse

class MarkdownToolTest {
    private val path = ToolParameterDescriptor("path", "file to read", ToolParameterType.String)
    /**
     * A list-of-integer type is rendered as "array of integer".
     */
    private val depth = ToolParameterDescriptor("depth", "levels", ToolParameterType.List(ToolParameterType.Integer))

    @Test
    fun `parameter sections appear only when there are such parameters`() {
        val both = markdown { tool(ToolDescriptor("read", "Reads.", listOf(path), listOf(depth))) }
        assertContains(both, "#### Required Parameters")
        assertContains(both, "**path** (string): file to read")
        assertContains(both, "#### Optional Parameters")
        assertContains(both, "**depth** (array of integer): levels")

        val requiredOnly = markdown { tool(ToolDescriptor("read", "Reads.", listOf(path))) }
        assertFalse("Optional Parameters" in requiredOnly)

        // With no parameters at all, no section mentioning Parameters appears, yet the name
        // heading is still present.
        val none = markdown { tool(ToolDescriptor("ping", "Pings.")) }
        assertFalse("Parameters" in none)
        assertContains(none, "### ping")
    }
}
