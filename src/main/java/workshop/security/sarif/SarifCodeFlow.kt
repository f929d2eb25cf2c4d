/*
 * Serializable record pairing one SarifMessage with a list of SarifThreadFlow entries, encoded
 * together as one object.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifCodeFlow(
    val message: SarifMessage,
    val threadFlows: List<SarifThreadFlow>
)
