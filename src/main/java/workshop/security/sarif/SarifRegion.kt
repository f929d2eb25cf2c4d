/*
 * Serializable source span: start and end line and column, plus its snippet.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifRegion(
    val startLine: Int,
    val startColumn: Int,
    val endLine: Int,
    val endColumn: Int,
    val snippet: SarifSnippet,
)
