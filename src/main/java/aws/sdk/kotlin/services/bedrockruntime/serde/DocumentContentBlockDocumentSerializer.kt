/*
 * Writes a DocumentContentBlock union as a JSON object holding one member, chosen by the runtime
 * variant of the input.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.DocumentContentBlock
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.SerializationException
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

internal fun serializeDocumentContentBlockDocument(serializer: Serializer, input: DocumentContentBlock) {
    val textDescriptor = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(textDescriptor)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        // SdkUnknown is built without a value by the deserializer, so there is nothing to write
        // and it raises SerializationException; a union read with an unrecognised member therefore
        // cannot be written back.
        when (input) {
            is DocumentContentBlock.Text -> field(textDescriptor, input.value)
            is DocumentContentBlock.SdkUnknown -> throw SerializationException("Cannot serialize SdkUnknown")
        }
    }
}
