/*
 * Turns one JSON object into a GuardrailAutomatedReasoningTranslation by reading its keys one at a
 * time into a builder and then building it. The claims and premises arrays are parsed element by
 * element with the statement deserializer, and the two untranslated arrays with the
 * input-text-reference deserializer. The confidence value is read as a Double. Keys with no
 * descriptor are skipped, and the end of the object stops the loop. The option and valid-finding
 * deserializers call this function for their nested translations.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningInputTextReference
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningStatement
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningTranslation
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

public fun deserializeGuardrailAutomatedReasoningTranslationDocument(deserializer: Deserializer): GuardrailAutomatedReasoningTranslation {
    // Fields whose keys never appear in the input are left unassigned here; if a key appears
    // twice, the later value overwrites the earlier one.
    val builder = GuardrailAutomatedReasoningTranslation.Builder()

    // Descriptors are created on every call; each pairs a wire key with the kind of value the
    // deserializer should expect there.
    val CLAIMS_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("claims"))
    val CONFIDENCE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Double, JsonSerialName("confidence"))
    val PREMISES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("premises"))
    val UNTRANSLATEDCLAIMS_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("untranslatedClaims"))
    val UNTRANSLATEDPREMISES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("untranslatedPremises"))

    // Registering the five descriptors here is what lets findNextFieldIndex report one of their
    // indexes, which the branches below compare against.
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(CLAIMS_DESCRIPTOR)
        field(CONFIDENCE_DESCRIPTOR)
        field(PREMISES_DESCRIPTOR)
        field(UNTRANSLATEDCLAIMS_DESCRIPTOR)
        field(UNTRANSLATEDPREMISES_DESCRIPTOR)
    }

    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            // findNextFieldIndex yields a registered field's index, null once the object is
            // exhausted, or some other value for a key that no descriptor names.
            when(findNextFieldIndex()) {
                CLAIMS_DESCRIPTOR.index -> builder.claims =
                    deserializer.deserializeList(CLAIMS_DESCRIPTOR) {
                        // A fresh list is made for each occurrence, so an array like [s1, null,
                        // s2] yields a two-element list, and an empty array yields an empty list
                        // rather than leaving the field unset.
                        val col0 = mutableListOf<GuardrailAutomatedReasoningStatement>()
                        while (hasNextElement()) {
                            // null elements are consumed and dropped
                            val el0 = if (nextHasValue()) { deserializeGuardrailAutomatedReasoningStatementDocument(deserializer) } else { deserializeNull(); continue }
                            col0.add(el0)
                        }
                        col0
                    }
                // Read directly as a Double; unlike the other four keys, no nested structure or
                // list handling is involved.
                CONFIDENCE_DESCRIPTOR.index -> builder.confidence = deserializeDouble()
                PREMISES_DESCRIPTOR.index -> builder.premises =
                    deserializer.deserializeList(PREMISES_DESCRIPTOR) {
                        val col0 = mutableListOf<GuardrailAutomatedReasoningStatement>()
                        while (hasNextElement()) {
                            val el0 = if (nextHasValue()) { deserializeGuardrailAutomatedReasoningStatementDocument(deserializer) } else { deserializeNull(); continue }
                            col0.add(el0)
                        }
                        col0
                    }
                UNTRANSLATEDCLAIMS_DESCRIPTOR.index -> builder.untranslatedClaims =
                    deserializer.deserializeList(UNTRANSLATEDCLAIMS_DESCRIPTOR) {
                        // Unlike claims and premises, these elements are input text references,
                        // parsed by their own document deserializer with the same drop-null loop.
                        val col0 = mutableListOf<GuardrailAutomatedReasoningInputTextReference>()
                        while (hasNextElement()) {
                            val el0 = if (nextHasValue()) { deserializeGuardrailAutomatedReasoningInputTextReferenceDocument(deserializer) } else { deserializeNull(); continue }
                            col0.add(el0)
                        }
                        col0
                    }
                UNTRANSLATEDPREMISES_DESCRIPTOR.index -> builder.untranslatedPremises =
                    deserializer.deserializeList(UNTRANSLATEDPREMISES_DESCRIPTOR) {
                        val col0 = mutableListOf<GuardrailAutomatedReasoningInputTextReference>()
                        while (hasNextElement()) {
                            val el0 = if (nextHasValue()) { deserializeGuardrailAutomatedReasoningInputTextReferenceDocument(deserializer) } else { deserializeNull(); continue }
                            col0.add(el0)
                        }
                        col0
                    }
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    // build is reached only after the loop has consumed the whole object.
    return builder.correctErrors().build()
}
