/*
 * Serializable report root: defaulted version and $schema strings, plus a required runs list.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifReport(
    val version: String = "",
    val `$schema`: String = "",
    val runs: List<SarifRun>,
)
