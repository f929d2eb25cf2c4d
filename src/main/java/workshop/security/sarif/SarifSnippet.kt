package workshop.security.sarif

import kotlinx.serialization.Serializable

/**
 * The exact source text of a region, used to realign the region with the file.
 */
@Serializable
data class SarifSnippet(
    val text: String,
)
