/*
 * Reads a JSON object into a GuardrailAutomatedReasoningTranslationOption whose only recognised
 * key, translations, is an array of translation objects. Each element is handed to
 * deserializeGuardrailAutomatedReasoningTranslationDocument. Other keys are skipped, and the
 * builder is built once the object ends.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningTranslation
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningTranslationOption
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

public fun deserializeGuardrailAutomatedReasoningTranslationOptionDocument(deserializer: Deserializer): GuardrailAutomatedReasoningTranslationOption {
    val builder = GuardrailAutomatedReasoningTranslationOption.Builder()

    val TRANSLATIONS_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("translations"))

    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(TRANSLATIONS_DESCRIPTOR)
    }

    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            when(findNextFieldIndex()) {
                // Each occurrence of the key builds a new list and replaces any earlier one; an
                // array such as [t1, null] yields a single translation, and an empty array yields
                // an empty list.
                TRANSLATIONS_DESCRIPTOR.index -> builder.translations =
                    deserializer.deserializeList(TRANSLATIONS_DESCRIPTOR) {
                        val col0 = mutableListOf<GuardrailAutomatedReasoningTranslation>()
                        while (hasNextElement()) {
                            // null elements are consumed and dropped
                            val el0 = if (nextHasValue()) { deserializeGuardrailAutomatedReasoningTranslationDocument(deserializer) } else { deserializeNull(); continue }
                            col0.add(el0)
                        }
                        col0
                    }
                // A null from findNextFieldIndex marks the end of the object and is the only way
                // out of this loop.
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    return builder.correctErrors().build()
}
