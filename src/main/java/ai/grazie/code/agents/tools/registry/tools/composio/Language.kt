package ai.grazie.code.agents.tools.registry.tools.composio

import kotlinx.serialization.Serializable

/**
 * nameForCodeSnippets is the tag put after a fence's opening backticks.
 */
@Serializable
enum class Language(val nameForCodeSnippets: String) {
    /**
     * Each tag is the lowercase name, so KOTLIN opens a fence as ```kotlin.
     */
    JAVA("java"),
    KOTLIN("kotlin"),
}
