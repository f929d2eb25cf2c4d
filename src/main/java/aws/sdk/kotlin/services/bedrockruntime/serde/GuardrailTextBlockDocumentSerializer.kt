/*
 * Writes a GuardrailTextBlock as a JSON object with text and an optional qualifiers array.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailTextBlock
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

internal fun serializeGuardrailTextBlockDocument(serializer: Serializer, input: GuardrailTextBlock) {
    val QUALIFIERS_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("qualifiers"))
    val TEXT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(QUALIFIERS_DESCRIPTOR)
        field(TEXT_DESCRIPTOR)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        field(TEXT_DESCRIPTOR, input.text)
        // Qualifiers are written only when the list is non-null. A null list makes no field call,
        // so the key is left out of the object. Each qualifier that is present is written as its
        // enum's value string.
        input.qualifiers?.let{
            listField(QUALIFIERS_DESCRIPTOR) {
                for (el0 in it) {
                    serializeString(el0.value)
                }
            }
        }
    }
}
