package workshop.security.sarif

import kotlinx.serialization.Serializable

/** Either a single string or a list of strings. */
@Serializable(with = StringOrStringListSerializer::class)
sealed class StringOrStringList {
    /**
     * S holds a single string; L holds a list.
     */
    data class S(val value: String) : StringOrStringList()
    data class L(val value: List<String>) : StringOrStringList()
}
