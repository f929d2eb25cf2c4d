package ai.jetbrains.code.prompt.concepts.tool.prompt

import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.prompt.markdown.MarkdownContentBuilder

fun MarkdownContentBuilder.tool(tool: ToolDescriptor) {
    h3(tool.name)
    +tool.description

    // The required section and its header are emitted only when there is at least one such
    // parameter.
    if (tool.requiredParameters.isNotEmpty()) {
        // Two line separations to create an empty line between the header and the list
        newline()
        newline()

        h4("Required Parameters")
        tool.requiredParameters.forEach { parameter(it) }
    }

    if (tool.optionalParameters.isNotEmpty()) {
        // Two line separations to create an empty line between the required parameters and the optional parameters section
        newline()
        newline()

        h4("Optional Parameters")
        tool.optionalParameters.forEach { parameter(it) }
    }
}

private fun MarkdownContentBuilder.parameter(param: ToolParameterDescriptor) {
    line {
        // Renders as "**name** (type): description", for example "**path** (string): file to
        // read".
        bold(param.name).space().text("(${typeToString(param.type)})")
        text(":").space().text(param.description)
    }
}

/**
 * List types recurse on the item type, so a list of lists of integers prints "array of array of
 * integer".
 */
private fun typeToString(type: ToolParameterType): String =
    when (type) {
        is ToolParameterType.String -> "string"
        is ToolParameterType.Integer -> "integer"
        is ToolParameterType.Float -> "float"
        is ToolParameterType.Boolean -> "boolean"
        is ToolParameterType.Enum -> "enum"
        is ToolParameterType.List -> "array of ${typeToString(type.itemsType)}"
        is ToolParameterType.Object -> "object"
    }
