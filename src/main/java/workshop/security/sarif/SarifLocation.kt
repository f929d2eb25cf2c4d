/*
 * Serializable SARIF location that pairs a message with its physical location; property names
 * serve as the serialized keys.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifLocation(
    val message: SarifMessage,
    val physicalLocation: SarifPhysicalLocation,
)
