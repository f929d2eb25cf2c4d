/*
 * Serializable value holding one uri string, encoded by kotlinx.serialization as an object with a
 * uri field.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifArtifactLocation(val uri: String)
