/*
 * Holds a method's meta info, language, first line number and body text; its Serializer turns
 * these into the meta info followed by a fenced code block of the body.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.grazie.code.agents.tools.registry.utils.formatLinesWithNumbers
import ai.koog.agents.core.tools.serialization.ToolResultStringSerializer
import kotlinx.serialization.Serializable

@Serializable
data class FullMethodData(
    val metaInfo: MethodMetaInfo,
    val language: Language,
    val initialLineNumber: Int,
    val bodyText: String
) {
    /**
     * Each body newline gets the template's indentation so every line shares it and trimIndent
     * strips it; without this, body lines at column zero would stop trimIndent from removing any
     * indentation.
     */
    object Serializer : ToolResultStringSerializer<FullMethodData>(toStringConverter = { value ->
        val bodyLines = value.bodyText.lines().formatLinesWithNumbers(value.initialLineNumber)

        """
                ${value.metaInfo}
                ```${value.language.nameForCodeSnippets}
                ${bodyLines.replace("\n", "\n                ")}
                ```
            """.trimIndent()
    })
}
