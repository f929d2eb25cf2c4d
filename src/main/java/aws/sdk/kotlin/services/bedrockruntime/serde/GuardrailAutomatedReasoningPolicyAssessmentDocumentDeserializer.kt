/*
 * Reads a policy-assessment object whose only registered key is findings, an array parsed element
 * by element through the finding deserializer. Any other key is skipped, and the builder is
 * finished once the object ends.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningFinding
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningPolicyAssessment
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeGuardrailAutomatedReasoningPolicyAssessmentDocument(deserializer: Deserializer): GuardrailAutomatedReasoningPolicyAssessment {
    val builder = GuardrailAutomatedReasoningPolicyAssessment.Builder()
    val FINDINGS_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("findings"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(FINDINGS_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                // An empty array sets findings to an empty list, while a missing key leaves it
                // unset, so the builder can tell the two cases apart.
                FINDINGS_DESCRIPTOR.index -> {
                    val col0 = mutableListOf<GuardrailAutomatedReasoningFinding>()
                    deserializer.deserializeList(FINDINGS_DESCRIPTOR) {
                        while (hasNextElement()) {
                            // nextHasValue lets a null element be consumed without calling the
                            // finding deserializer on it, and that element is then dropped.
                            val el0 = if (nextHasValue()) {
                                deserializeGuardrailAutomatedReasoningFindingDocument(deserializer)
                            } else {
                                deserializeNull()
                                null
                            }
                            if (el0 != null) { col0.add(el0) }
                        }
                    }
                    builder.findings = col0
                }
                // With one registered field, every other key falls to skipValue until the closing
                // brace yields null.
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    builder.correctErrors()
    return builder.build()
}
