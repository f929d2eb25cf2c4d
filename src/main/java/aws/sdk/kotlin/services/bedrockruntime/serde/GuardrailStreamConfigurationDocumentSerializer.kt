/*
 * Writes a GuardrailStreamConfiguration as a JSON object with four members. The field descriptors
 * are built on each call and passed to serializeStruct.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailStreamConfiguration
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName
import aws.smithy.kotlin.runtime.serde.serializeStruct

internal fun serializeGuardrailStreamConfigurationDocument(serializer: Serializer, input: GuardrailStreamConfiguration) {
    val GUARDRAILIDENTIFIER_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("guardrailIdentifier"))
    val GUARDRAILVERSION_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("guardrailVersion"))
    // Both enum-kind fields are written as strings, taken from the enum's value property rather
    // than from the enum object itself.
    val STREAMPROCESSINGMODE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Enum, JsonSerialName("streamProcessingMode"))
    val TRACE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Enum, JsonSerialName("trace"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(GUARDRAILIDENTIFIER_DESCRIPTOR)
        field(GUARDRAILVERSION_DESCRIPTOR)
        field(STREAMPROCESSINGMODE_DESCRIPTOR)
        field(TRACE_DESCRIPTOR)
    }
    serializer.serializeStruct(OBJ_DESCRIPTOR) {
        field(GUARDRAILIDENTIFIER_DESCRIPTOR, input.guardrailIdentifier)
        field(GUARDRAILVERSION_DESCRIPTOR, input.guardrailVersion)
        // Trace is written before streamProcessingMode, which is the reverse of their registration
        // order in OBJ_DESCRIPTOR.
        field(TRACE_DESCRIPTOR, input.trace.value)
        field(STREAMPROCESSINGMODE_DESCRIPTOR, input.streamProcessingMode.value)
    }
}
