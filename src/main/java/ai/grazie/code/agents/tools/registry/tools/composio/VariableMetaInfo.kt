/*
 * Pairs a variable's name with its defining class and renders that pair as one line of tool result
 * text.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.agents.core.tools.serialization.ToolResultStringSerializer
import kotlinx.serialization.Serializable

@Serializable
data class VariableMetaInfo(val name: String, val containingClass: String) {
    /**
     * Name x in class A renders as: x | defined in class `A`
     */
    object Serializer : ToolResultStringSerializer<VariableMetaInfo>(toStringConverter = { "${it.name} | defined in class `${it.containingClass}`" })
}
