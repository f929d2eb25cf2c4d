/*
 * Reads one invalid-finding object from a JSON stream into its model by walking the object's keys
 * in whatever order they arrive and filling a builder. The contradicting rules are read element by
 * element through the rule deserializer. The logic warning and the translation are handed to their
 * own deserializers. All of these share the one deserializer, so each call consumes exactly its
 * own value at the current position before control returns to this loop.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningInvalidFinding
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningRule
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeGuardrailAutomatedReasoningInvalidFindingDocument(deserializer: Deserializer): GuardrailAutomatedReasoningInvalidFinding {
    val builder = GuardrailAutomatedReasoningInvalidFinding.Builder()
    val CONTRADICTINGRULES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("contradictingRules"))
    val LOGICWARNING_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("logicWarning"))
    val TRANSLATION_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("translation"))
    // The index each descriptor receives by being registered here is what findNextFieldIndex
    // returns, so the when branches below match on it.
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(CONTRADICTINGRULES_DESCRIPTOR)
        field(LOGICWARNING_DESCRIPTOR)
        field(TRANSLATION_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                CONTRADICTINGRULES_DESCRIPTOR.index -> {
                    val col0 = mutableListOf<GuardrailAutomatedReasoningRule>()
                    deserializer.deserializeList(CONTRADICTINGRULES_DESCRIPTOR) {
                        while (hasNextElement()) {
                            // A JSON null element is consumed and then dropped, so [ruleA, null,
                            // ruleB] yields a two-item list.
                            val el0 = if (nextHasValue()) {
                                deserializeGuardrailAutomatedReasoningRuleDocument(deserializer)
                            } else {
                                deserializeNull()
                                null
                            }
                            if (el0 != null) { col0.add(el0) }
                        }
                    }
                    // If the key appears twice, the second array replaces the first list rather
                    // than adding to it.
                    builder.contradictingRules = col0
                }
                LOGICWARNING_DESCRIPTOR.index -> builder.logicWarning = deserializeGuardrailAutomatedReasoningLogicWarningDocument(deserializer)
                TRANSLATION_DESCRIPTOR.index -> builder.translation = deserializeGuardrailAutomatedReasoningTranslationDocument(deserializer)
                // Null marks the end of this object; any key other than the three registered ones
                // is consumed by skipValue and ignored.
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    // Called only after every key has been read, so it sees the final state of all fields before
    // build.
    builder.correctErrors()
    return builder.build()
}
