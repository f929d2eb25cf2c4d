/*
 * Writes a DocumentChunkLocation as a JSON object with the integer members documentIndex, start
 * and end, using the same descriptor names that the matching deserializer reads.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.DocumentChunkLocation
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

internal fun serializeDocumentChunkLocationDocument(serializer: Serializer, input: DocumentChunkLocation) {
    val documentIndexDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("documentIndex"))
    val endDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("end"))
    val startDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("start"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(documentIndexDescriptor)
        field(endDescriptor)
        field(startDescriptor)
    }
    // Null properties are left out rather than written as null, so documentIndex = 0, start = 2,
    // end = null produces only documentIndex and start; present members are emitted in the order
    // documentIndex, start, end.
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        input.documentIndex?.let { field(documentIndexDescriptor, it) }
        input.start?.let { field(startDescriptor, it) }
        input.end?.let { field(endDescriptor, it) }
    }
}
