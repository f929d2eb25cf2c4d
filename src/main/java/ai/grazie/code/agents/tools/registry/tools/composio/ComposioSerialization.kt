/*
 * Exposes the default kotlinx Json instance as the shared Composio JSON format.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import kotlinx.serialization.json.Json

val ComposioJson: Json.Default = Json
