/*
 * Reads a JSON object into a GuardrailAutomatedReasoningValidFinding. Three of its keys hold
 * nested objects, each passed to its own document deserializer on the same reader. The
 * supportingRules key is an array of rule objects collected into a list. Keys with no descriptor
 * are skipped; when findNextFieldIndex returns null the loop ends and the builder is built.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningRule
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningValidFinding
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

public fun deserializeGuardrailAutomatedReasoningValidFindingDocument(deserializer: Deserializer): GuardrailAutomatedReasoningValidFinding {
    val builder = GuardrailAutomatedReasoningValidFinding.Builder()

    // SerialKind.Struct tags the three keys whose values are read by nested deserializers below,
    // and SerialKind.List tags the one read with deserializeList.
    val CLAIMSTRUESCENARIO_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("claimsTrueScenario"))
    val LOGICWARNING_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("logicWarning"))
    val SUPPORTINGRULES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("supportingRules"))
    val TRANSLATION_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("translation"))

    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(CLAIMSTRUESCENARIO_DESCRIPTOR)
        field(LOGICWARNING_DESCRIPTOR)
        field(SUPPORTINGRULES_DESCRIPTOR)
        field(TRANSLATION_DESCRIPTOR)
    }

    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            when(findNextFieldIndex()) {
                // The nested deserializer reads the inner object from the same reader, and the
                // loop then goes on to this object's next key.
                CLAIMSTRUESCENARIO_DESCRIPTOR.index -> builder.claimsTrueScenario = deserializeGuardrailAutomatedReasoningScenarioDocument(deserializer)
                LOGICWARNING_DESCRIPTOR.index -> builder.logicWarning = deserializeGuardrailAutomatedReasoningLogicWarningDocument(deserializer)
                SUPPORTINGRULES_DESCRIPTOR.index -> builder.supportingRules =
                    deserializer.deserializeList(SUPPORTINGRULES_DESCRIPTOR) {
                        // An empty array gives an empty list; [r1, null, r2] gives two rules in
                        // their original order.
                        val col0 = mutableListOf<GuardrailAutomatedReasoningRule>()
                        while (hasNextElement()) {
                            // null elements are consumed and dropped
                            val el0 = if (nextHasValue()) { deserializeGuardrailAutomatedReasoningRuleDocument(deserializer) } else { deserializeNull(); continue }
                            col0.add(el0)
                        }
                        col0
                    }
                // Reuses the deserializer for GuardrailAutomatedReasoningTranslation, the same one
                // the translation-option deserializer calls for each of its array elements.
                TRANSLATION_DESCRIPTOR.index -> builder.translation = deserializeGuardrailAutomatedReasoningTranslationDocument(deserializer)
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    return builder.correctErrors().build()
}
