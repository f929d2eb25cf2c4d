/*
 * Reads a JSON object into a DocumentChunkLocation by filling a builder from three integer keys
 * (documentIndex, end and start) and skipping every other key; the builder is finished only after
 * the whole object has been consumed.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.DocumentChunkLocation
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeDocumentChunkLocationDocument(deserializer: Deserializer): DocumentChunkLocation {
    val builder = DocumentChunkLocation.Builder()
    val documentIndexDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("documentIndex"))
    val endDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("end"))
    val startDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("start"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(documentIndexDescriptor)
        field(endDescriptor)
        field(startDescriptor)
    }
    // findNextFieldIndex reports the index of the descriptor whose name matches the next key, or
    // null once the object ends; a repeated key overwrites the earlier value, and an absent key
    // leaves its builder property untouched.
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                documentIndexDescriptor.index -> builder.documentIndex = deserializeInt()
                endDescriptor.index -> builder.end = deserializeInt()
                startDescriptor.index -> builder.start = deserializeInt()
                null -> break@loop
                else -> skipValue()
            }
        }
    }
    builder.correctErrors()
    return builder.build()
}
