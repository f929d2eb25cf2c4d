/*
 * Reads one JSON object into the ReasoningContentBlock union, which holds either a nested
 * ReasoningTextBlock or redacted bytes. Keys are matched by descriptor index in a loop, and each
 * match replaces the variant held so far. Unknown keys become SdkUnknown, and an object with no
 * members throws DeserializationException.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.ReasoningContentBlock
import aws.smithy.kotlin.runtime.serde.DeserializationException
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.IgnoreKey
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

fun deserializeReasoningContentBlockDocument(deserializer: Deserializer): ReasoningContentBlock {
    var value: ReasoningContentBlock? = null
    val REASONINGTEXT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("reasoningText"))
    val REDACTEDCONTENT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Blob, JsonSerialName("redactedContent"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        trait(IgnoreKey("__type"))
        field(REASONINGTEXT_DESCRIPTOR)
        field(REDACTEDCONTENT_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                // The nested object is read by deserializeReasoningTextBlockDocument on the same
                // deserializer, which consumes the whole inner object before the loop looks for
                // the next key.
                REASONINGTEXT_DESCRIPTOR.index -> value = ReasoningContentBlock.ReasoningText(deserializeReasoningTextBlockDocument(deserializer))
                REDACTEDCONTENT_DESCRIPTOR.index -> value = ReasoningContentBlock.RedactedContent(deserializeByteArray())
                null -> break@loop
                else -> {
                    // encountered an unknown union member
                    value = ReasoningContentBlock.SdkUnknown
                    // Skipping the value keeps the reader aligned, and a later known key can still
                    // replace SdkUnknown.
                    skipValue()
                }
            }
        }
    }
    return value ?: throw DeserializationException("Deserialized union value unexpectedly null: ReasoningContentBlock")
}
