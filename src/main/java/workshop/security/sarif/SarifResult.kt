/*
 * Holds one SARIF finding for kotlinx serialization: its rule id, message, level, locations, code
 * flows and properties.
 */
package workshop.security.sarif

import kotlinx.serialization.Serializable

@Serializable
data class SarifResult(
    val ruleId: String,
    val message: SarifMessage,
    val level: String,
    val locations: List<SarifLocation>,
    val codeFlows: List<SarifCodeFlow>,
    val properties: Map<String, StringOrStringList>,
)
