package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.agents.core.tools.serialization.ToolResultStringSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

/**
 * Custom serializer for a list of search results that renders each result as a markdown section
 * containing the item's JSON details.
 */
class ComposioSearchResultSerializer<T : Any>(valueSerializer: KSerializer<T>) : ToolResultStringSerializer<List<T>>(
    PrimitiveSerialDescriptor("ComposioCustomFormatSearchResult", PrimitiveKind.STRING),
    { value: List<T> ->
        value.mapIndexed { index, item: T ->
            """
                ## Details about shortlisted result ID $index:
                ${ComposioJson.encodeToString(valueSerializer, item)}
                """.trimIndent()
        }.joinToString("\n")
    }
)
