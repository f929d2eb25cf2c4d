/*
 * Serializable data record holding three required strings that identify, name and describe a
 * template.
 */
package ai.grazie.code.agents.tools.registry.prompts

import kotlinx.serialization.Serializable

@Serializable
data class Template(
    val id: String,
    val name: String,
    val description: String
)
