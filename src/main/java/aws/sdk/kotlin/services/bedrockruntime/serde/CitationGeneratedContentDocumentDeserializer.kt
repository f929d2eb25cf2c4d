/*
 * Reads the CitationGeneratedContent union from a JSON object. A "text" key becomes Text, any
 * other key becomes SdkUnknown, and an object with no recognised or unknown member throws.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.CitationGeneratedContent
import aws.smithy.kotlin.runtime.serde.DeserializationException
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.IgnoreKey
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

fun deserializeCitationGeneratedContentDocument(deserializer: Deserializer): CitationGeneratedContent {
    var result: CitationGeneratedContent? = null
    val TEXT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        // Marks "__type" as a key to ignore, so it is not taken as a union member.
        trait(IgnoreKey("__type"))
        field(TEXT_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            when (findNextFieldIndex()) {
                // result is reassigned for every member seen, so the last one wins. For example,
                // {"text":"a","other":1} ends as SdkUnknown.
                TEXT_DESCRIPTOR.index -> result = CitationGeneratedContent.Text(deserializeString())
                null -> break@loop
                else -> {
                    skipValue()
                    result = CitationGeneratedContent.SdkUnknown
                }
            }
        }
    }

    // Reached with null only when the object had no members, for example {}.
    return result ?: throw DeserializationException("Deserialized union value unexpectedly null: CitationGeneratedContent")
}
