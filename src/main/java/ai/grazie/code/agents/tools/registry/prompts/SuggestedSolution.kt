/*
 * Models a named solution and its proposed project templates as serializable data whose
 * descriptions tell a language model what each field means.
 */
package ai.grazie.code.agents.tools.registry.prompts

import ai.koog.agents.core.tools.annotations.LLMDescription
import kotlinx.serialization.Serializable

@Serializable
@LLMDescription(description = "Suggested solution structure")
data class SuggestedSolution(
    @property:LLMDescription("Solution name")
    val name: String,
    @property:LLMDescription("Suggested project templates")
    val templates: List<Template>
) {
    @Serializable
    data class Template(
        @property:LLMDescription("ID (short name) of the template")
        val id: String,
        @property:LLMDescription("Suggested project name")
        val name: String,
        @property:LLMDescription("Project description")
        val description: String,
        @property:LLMDescription("Motivation for choosing this template")
        val motivation: String,
    )
}
