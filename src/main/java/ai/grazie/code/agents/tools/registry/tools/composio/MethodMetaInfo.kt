package ai.grazie.code.agents.tools.registry.tools.composio

import kotlinx.serialization.Serializable

/**
 * Renders as its signature, the line a method's data opens with.
 */
@Serializable
data class MethodMetaInfo(val signature: String) {
    /**
     * String templates print only the bare signature, not the data class form.
     */
    override fun toString(): String = signature
}
