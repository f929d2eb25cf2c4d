/*
 * Writes a ReasoningTextBlock as a JSON object, with text always present and signature only when
 * it is set.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.ReasoningTextBlock
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

fun serializeReasoningTextBlockDocument(serializer: Serializer, input: ReasoningTextBlock) {
    val SIGNATURE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("signature"))
    val TEXT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(SIGNATURE_DESCRIPTOR)
        field(TEXT_DESCRIPTOR)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        // text is written unconditionally and before signature, whatever order the descriptor
        // lists them in.
        field(TEXT_DESCRIPTOR, input.text)
        // A null signature leaves the key out, e.g. text "a" with no signature gives {"text":"a"}.
        input.signature?.let { field(SIGNATURE_DESCRIPTOR, it) }
    }
}
