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
    val STRUCT_1_DESCRIPTOR_0_LOCATION = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("location"))
    val LIST_2_DESCRIPTOR_1_SOURCECONTENT = SdkFieldDescriptor(SerialKind.List, JsonSerialName("sourceContent"))
    val STRING_0_DESCRIPTOR_2_TITLE = SdkFieldDescriptor(SerialKind.String, JsonSerialName("title"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(STRUCT_1_DESCRIPTOR_0_LOCATION)
        field(LIST_2_DESCRIPTOR_1_SOURCECONTENT)
        field(STRING_0_DESCRIPTOR_2_TITLE)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        // Members are written as title, sourceContent, location, not in descriptor order. Null
        // members are omitted rather than written as JSON null.
        input.title?.let { field(STRING_0_DESCRIPTOR_2_TITLE, it) }
        // A non-null empty list still writes an empty array, which a reader can tell apart from an
        // absent field.
        if (input.sourceContent != null) {
            listField(LIST_2_DESCRIPTOR_1_SOURCECONTENT) {
                for (el0 in input.sourceContent) {
                    serializeSdkSerializable(asSdkSerializable(el0, ::serializeCitationSourceContentDocument))
                }
            }
        }
        input.location?.let { field(STRUCT_1_DESCRIPTOR_0_LOCATION, it, ::serializeCitationLocationDocument) }
    }
}
