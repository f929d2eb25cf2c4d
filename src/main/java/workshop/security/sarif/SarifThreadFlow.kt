package workshop.security.sarif

import kotlinx.serialization.Serializable

/**
 * The ordered steps a value takes, from source to sink.
 */
@Serializable
data class SarifThreadFlow(
    val locations: List<SarifThreadFlowLocation>,
)
