/*
 * Reads one JSON object into a GuardrailRegexFilter. Five field descriptors are registered in an
 * object descriptor. The struct reader reports which descriptor the next member matches, and each
 * match fills the builder property of the same name. The builder is finished only after the read
 * loop ends.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailRegexFilter
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailSensitiveInformationPolicyAction
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeGuardrailRegexFilterDocument(deserializer: Deserializer): GuardrailRegexFilter  {
    val builder = GuardrailRegexFilter.Builder()
    // The descriptors are created inside the function, so each call builds them again. The when
    // branches compare findNextFieldIndex against their index values.
    val ACTION_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Enum, JsonSerialName("action"))
    val DETECTED_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Boolean, JsonSerialName("detected"))
    val MATCH_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("match"))
    val NAME_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("name"))
    val REGEX_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("regex"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(ACTION_DESCRIPTOR)
        field(DETECTED_DESCRIPTOR)
        field(MATCH_DESCRIPTOR)
        field(NAME_DESCRIPTOR)
        field(REGEX_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            // A null index means no members remain, and it ends the loop. A member whose name
            // matches no descriptor is read past with skipValue, so an unknown key does not stop
            // parsing.
            when(findNextFieldIndex()) {
                // The wire value is read as a plain string and then mapped to the enum through
                // fromValue.
                ACTION_DESCRIPTOR.index -> builder.action = GuardrailSensitiveInformationPolicyAction.fromValue(deserializeString())
                DETECTED_DESCRIPTOR.index -> builder.detected = deserializeBoolean()
                MATCH_DESCRIPTOR.index -> builder.match = deserializeString()
                NAME_DESCRIPTOR.index -> builder.name = deserializeString()
                REGEX_DESCRIPTOR.index -> builder.regex = deserializeString()
                null -> break@loop
                else -> skipValue()
            }
        }
    }
    builder.correctErrors()
    return builder.build()
}
