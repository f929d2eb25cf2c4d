/*
 * Describes one SARIF rule for serialization: its id, name and short description.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifRule(
    val id: String,
    val name: String,
    val shortDescription: SarifMessage,
)
