/*
 * Reads a rule object's identifier and policy version ARN as plain strings into a builder,
 * skipping any other key and stopping at the object's close.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailAutomatedReasoningRule
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeGuardrailAutomatedReasoningRuleDocument(deserializer: Deserializer): GuardrailAutomatedReasoningRule {
    val builder = GuardrailAutomatedReasoningRule.Builder()
    val IDENTIFIER_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("identifier"))
    val POLICYVERSIONARN_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("policyVersionArn"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(IDENTIFIER_DESCRIPTOR)
        field(POLICYVERSIONARN_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                // If a key appears twice, the later value wins, because each match simply
                // reassigns the builder property.
                IDENTIFIER_DESCRIPTOR.index -> builder.identifier = deserializeString()
                POLICYVERSIONARN_DESCRIPTOR.index -> builder.policyVersionArn = deserializeString()
                // Null signals the end of this object and returns control to the caller, for
                // example the contradicting-rules list loop.
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    builder.correctErrors()
    return builder.build()
}
