package ai.grazie.code.agents.core.model

import kotlinx.serialization.Serializable

/**
 * LLM sampling temperature; serialized as its plain number.
 */
@Serializable
@JvmInline
public value class Temperature(public val value: Double) {
    /**
     * MAX wraps 1.0; the value class itself accepts any Double.
     */
    public companion object {
        /**
         * The most random sampling a config asks for.
         */
        public val MAX: Temperature = Temperature(1.0)
    }
}
