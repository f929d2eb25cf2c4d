// Stand-in for JetBrains' ai.grazie utils library, which no registry serves.
package ai.grazie.utils.attributes

/**
 * Typed request settings by key; a key set twice keeps its last value.
 */
class Attributes private constructor(private val values: Map<String, Any>) {
    operator fun get(key: String): Any? = values[key]

    class Builder {
        private val values = LinkedHashMap<String, Any>()

        fun double(key: String, value: Double) { values[key] = value }
        fun text(key: String, value: String) { values[key] = value }
        fun bool(key: String, value: Boolean) { values[key] = value }

        /**
         * [value] is JSON text.
         */
        fun json(key: String, value: String) { values[key] = value }

        fun build(): Attributes = Attributes(values.toMap())
    }

    companion object {
        fun build(block: Builder.() -> Unit): Attributes = Builder().apply(block).build()
    }
}
