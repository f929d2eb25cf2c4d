/*
 * Pairs one code location with the kinds that label its role in a flow.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifThreadFlowLocation(
    val location: SarifLocation,
    val kinds: List<String>
)
