/*
 * Writes the CitationGeneratedContent union as a JSON object with one member. Text becomes
 * {"text": value}, and SdkUnknown cannot be written.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.CitationGeneratedContent
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.SerializationException
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

fun serializeCitationGeneratedContentDocument(serializer: Serializer, input: CitationGeneratedContent) {
    val TEXT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(TEXT_DESCRIPTOR)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        // The SdkUnknown case throws inside serializeStruct, after the struct has been opened, so
        // the serializer may hold a partly written object when the exception propagates.
        when (input) {
            is CitationGeneratedContent.Text -> field(TEXT_DESCRIPTOR, input.value)
            is CitationGeneratedContent.SdkUnknown -> throw SerializationException("Cannot serialize SdkUnknown")
        }
    }
}
