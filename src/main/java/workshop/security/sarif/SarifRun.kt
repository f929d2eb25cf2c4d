package workshop.security.sarif

import kotlinx.serialization.Serializable

/**
 * One analysis run: the tool that produced it and the results it found.
 */
@Serializable
data class SarifRun(
    val tool: SarifTool,
    val results: List<SarifResult>,
)
