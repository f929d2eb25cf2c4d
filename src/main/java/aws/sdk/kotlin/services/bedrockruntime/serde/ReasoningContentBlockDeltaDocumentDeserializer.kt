/*
 * Reads one JSON object into the ReasoningContentBlockDelta union. Keys are matched to field
 * descriptors by index as they arrive, and each known key replaces the variant held so far, so the
 * last one read is returned. Unknown keys yield SdkUnknown, and an object with no members raises
 * DeserializationException.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.ReasoningContentBlockDelta
import aws.smithy.kotlin.runtime.serde.DeserializationException
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.IgnoreKey
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

fun deserializeReasoningContentBlockDeltaDocument(deserializer: Deserializer): ReasoningContentBlockDelta {
    var value: ReasoningContentBlockDelta? = null
    val REDACTEDCONTENT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Blob, JsonSerialName("redactedContent"))
    val SIGNATURE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("signature"))
    val TEXT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        // The IgnoreKey trait lists __type so that key is not read as a union member.
        trait(IgnoreKey("__type"))
        field(REDACTEDCONTENT_DESCRIPTOR)
        field(SIGNATURE_DESCRIPTOR)
        field(TEXT_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                // No break follows a match, so with several keys the last wins, e.g.
                // {"text":"a","signature":"b"} yields Signature("b").
                REDACTEDCONTENT_DESCRIPTOR.index -> value = ReasoningContentBlockDelta.RedactedContent(deserializeByteArray())
                SIGNATURE_DESCRIPTOR.index -> value = ReasoningContentBlockDelta.Signature(deserializeString())
                TEXT_DESCRIPTOR.index -> value = ReasoningContentBlockDelta.Text(deserializeString())
                null -> break@loop
                else -> {
                    // encountered an unknown union member
                    value = ReasoningContentBlockDelta.SdkUnknown
                    // The unknown value is consumed so the next findNextFieldIndex starts at the
                    // following key.
                    skipValue()
                }
            }
        }
    }
    // value is still null only when no member was read, as with {}.
    return value ?: throw DeserializationException("Deserialized union value unexpectedly null: ReasoningContentBlockDelta")
}
