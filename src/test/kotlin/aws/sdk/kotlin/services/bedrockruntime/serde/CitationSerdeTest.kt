/*
 * Tests the JSON serializer and deserializer for the Bedrock Runtime Citation model. A citation
 * with a title and two text sources, written by serializeCitationDocument, must read back equal. A
 * null inside the sourceContent array is skipped on reading instead of failing.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.Citation
import aws.sdk.kotlin.services.bedrockruntime.model.CitationSourceContent
import aws.smithy.kotlin.runtime.serde.json.JsonDeserializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerializer
import kotlin.test.Test
import kotlin.test.assertEquals

class CitationSerdeTest {
    @Test
    fun `a citation round-trips through JSON`() {
        val citation = Citation {
            title = "Guide"
            sourceContent = listOf(CitationSourceContent.Text("first"), CitationSourceContent.Text("second"))
        }
        val serializer = JsonSerializer()
        // Writes into the serializer's buffer; toByteArray then feeds those bytes to the
        // deserializer.
        serializeCitationDocument(serializer, citation)

        assertEquals(citation, deserializeCitationDocument(JsonDeserializer(serializer.toByteArray())))
    }

    @Test
    fun `a null list element is dropped on reading`() {
        // The first sourceContent element is null and the second is a text entry, which is the
        // only one kept.
        val json = """{"title":"Guide","sourceContent":[null,{"text":"kept"}]}"""

        val citation = deserializeCitationDocument(JsonDeserializer(json.encodeToByteArray()))

        assertEquals(listOf<CitationSourceContent>(CitationSourceContent.Text("kept")), citation.sourceContent)
    }
}
