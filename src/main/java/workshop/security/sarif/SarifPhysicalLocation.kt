/*
 * Serializable SARIF physical location that combines an artifact location with a region inside
 * that artifact.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifPhysicalLocation(
    val artifactLocation: SarifArtifactLocation,
    val region: SarifRegion,
)
