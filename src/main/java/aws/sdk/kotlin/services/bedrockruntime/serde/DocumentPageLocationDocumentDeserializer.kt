/*
 * Builds a DocumentPageLocation from a JSON object, mapping the integer keys documentIndex, end
 * and start onto builder properties and discarding any key it does not know.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.DocumentPageLocation
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeDocumentPageLocationDocument(deserializer: Deserializer): DocumentPageLocation {
    val builder = DocumentPageLocation.Builder()
    val documentIndexDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("documentIndex"))
    val endDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("end"))
    val startDescriptor = SdkFieldDescriptor(SerialKind.Integer, JsonSerialName("start"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(documentIndexDescriptor)
        field(endDescriptor)
        field(startDescriptor)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            // A key seen twice keeps its last value, a missing key leaves its property unset, and
            // the loop ends when findNextFieldIndex returns null at the object's close.
            when (findNextFieldIndex()) {
                documentIndexDescriptor.index -> builder.documentIndex = deserializeInt()
                endDescriptor.index -> builder.end = deserializeInt()
                startDescriptor.index -> builder.start = deserializeInt()
                null -> break@loop
                else -> skipValue()
            }
        }
    }
    // correctErrors is invoked only after every key has been read, so it sees the builder's final
    // state just before build().
    builder.correctErrors()
    return builder.build()
}
