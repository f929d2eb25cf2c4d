/*
 * Writes a Citation as a JSON object with the same three keys the deserializer reads. Each key is
 * emitted only when its property is non-null. Nested location and source-content values are
 * written by their own serializer functions.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.asSdkSerializable
import aws.smithy.kotlin.runtime.serde.field
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

fun serializeCitationDocument(serializer: Serializer, input: aws.sdk.kotlin.services.bedrockruntime.model.Citation) {
    val LOCATION_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("location"))
    val SOURCECONTENT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("sourceContent"))
    val TITLE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("title"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(LOCATION_DESCRIPTOR)
        field(SOURCECONTENT_DESCRIPTOR)
        field(TITLE_DESCRIPTOR)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        // The keys are written in the order title, sourceContent, location, which differs from the
        // descriptor order. JSON objects are matched by key, so the reader does not depend on this
        // order.
        input.title?.let { field(TITLE_DESCRIPTOR, it) }
        // A null list omits the key entirely, while an empty list still writes "sourceContent":
        // [].
        if (input.sourceContent != null) {
            listField(SOURCECONTENT_DESCRIPTOR) {
                for (el0 in input.sourceContent) {
                    // Each element is wrapped with the element serializer so that the list writer
                    // can emit it as a nested object.
                    serializeSdkSerializable(asSdkSerializable(el0, ::serializeCitationSourceContentDocument))
                }
            }
        }
        input.location?.let { field(LOCATION_DESCRIPTOR, it, ::serializeCitationLocationDocument) }
    }
}
