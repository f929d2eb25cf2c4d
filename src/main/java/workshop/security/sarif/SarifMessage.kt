/*
 * Serializable SARIF message holding only the required text, serialized under the key text.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifMessage(
    val text: String,
)
