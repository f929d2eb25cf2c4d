/*
 * Wraps the driver, which names the analysis tool and lists its rules.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifTool(
    val driver: SarifDriver
)
