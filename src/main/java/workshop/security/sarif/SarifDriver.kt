/*
 * Serializable record of a name string and its SarifRule list, encoded by kotlinx.serialization as
 * one object.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifDriver(val name: String, val rules: List<SarifRule>)
