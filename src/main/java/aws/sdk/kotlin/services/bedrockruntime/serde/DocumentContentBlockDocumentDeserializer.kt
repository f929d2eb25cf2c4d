/*
 * Reads a DocumentContentBlock union from a JSON object: a text key yields the Text variant, any
 * other member yields SdkUnknown, and an object with neither fails.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.DocumentContentBlock
import aws.smithy.kotlin.runtime.serde.DeserializationException
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.IgnoreKey
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeDocumentContentBlockDocument(deserializer: Deserializer): DocumentContentBlock {
    var result: DocumentContentBlock? = null
    val textDescriptor = SdkFieldDescriptor(SerialKind.String, JsonSerialName("text"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        // Marks a "__type" key as ignored, so it does not fall into the else branch and turn the
        // result into SdkUnknown.
        trait(IgnoreKey("__type"))
        field(textDescriptor)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            // Every recognised or unknown key replaces result, so the last member read decides the
            // variant: text followed by an unrecognised key gives SdkUnknown.
            when (findNextFieldIndex()) {
                textDescriptor.index -> result = DocumentContentBlock.Text(deserializeString())
                null -> break@loop
                else -> {
                    result = DocumentContentBlock.SdkUnknown
                    skipValue()
                }
            }
        }
    }
    return result ?: throw DeserializationException("Deserialized union value unexpectedly null: DocumentContentBlock")
}
