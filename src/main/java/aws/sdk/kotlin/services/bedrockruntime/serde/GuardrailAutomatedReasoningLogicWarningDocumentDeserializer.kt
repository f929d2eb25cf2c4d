/*
 * Reads one logic-warning object from JSON into a builder. Claims and premises are both lists of
 * statements, and each element is parsed by the statement deserializer. The type is read as a
 * string and mapped to the warning-type enum. The loop runs until the deserializer reports no
 * further keys, so keys may come in any order and an absent key leaves its builder field unset.
 * The two list branches repeat the same pattern, each with its own accumulator.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningLogicWarning
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningLogicWarningType
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningStatement
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeGuardrailAutomatedReasoningLogicWarningDocument(deserializer: Deserializer): GuardrailAutomatedReasoningLogicWarning {
    val builder = GuardrailAutomatedReasoningLogicWarning.Builder()
    val CLAIMS_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("claims"))
    val PREMISES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("premises"))
    val TYPE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Enum, JsonSerialName("type"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(CLAIMS_DESCRIPTOR)
        field(PREMISES_DESCRIPTOR)
        field(TYPE_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                // Statements are kept in their JSON order; a null entry is consumed by
                // deserializeNull so the stream moves past it, and is then left out.
                CLAIMS_DESCRIPTOR.index -> {
                    val col0 = mutableListOf<GuardrailAutomatedReasoningStatement>()
                    deserializer.deserializeList(CLAIMS_DESCRIPTOR) {
                        while (hasNextElement()) {
                            val el0 = if (nextHasValue()) {
                                deserializeGuardrailAutomatedReasoningStatementDocument(deserializer)
                            } else {
                                deserializeNull()
                                null
                            }
                            if (el0 != null) { col0.add(el0) }
                        }
                    }
                    builder.claims = col0
                }
                // A separate list keeps premises apart from claims; for example
                // {"claims":[s1],"premises":[s2,null]} ends with one claim and one premise.
                PREMISES_DESCRIPTOR.index -> {
                    val col1 = mutableListOf<GuardrailAutomatedReasoningStatement>()
                    deserializer.deserializeList(PREMISES_DESCRIPTOR) {
                        while (hasNextElement()) {
                            val el0 = if (nextHasValue()) {
                                deserializeGuardrailAutomatedReasoningStatementDocument(deserializer)
                            } else {
                                deserializeNull()
                                null
                            }
                            if (el0 != null) { col1.add(el0) }
                        }
                    }
                    builder.premises = col1
                }
                // The raw string goes through fromValue, even though the descriptor declares an
                // enum kind rather than a string.
                TYPE_DESCRIPTOR.index -> builder.type = GuardrailAutomatedReasoningLogicWarningType.fromValue(deserializeString())
                // Reached when the object closes, which hands control back to whichever caller
                // started this object.
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    // Runs once after the whole object has been read and before build.
    builder.correctErrors()
    return builder.build()
}
