/*
 * Reads a JSON object that holds two lists, piiEntities and regexes, into a
 * GuardrailSensitiveInformationPolicyAssessment. Each list member is handed to the element reader
 * for its type along with the same deserializer, so that reader consumes the nested object from
 * the shared stream position. Null list entries are consumed and dropped. Members named by neither
 * descriptor are skipped.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailPiiEntityFilter
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailRegexFilter
import aws.sdk.kotlin.services.bedrockruntime.model.GuardrailSensitiveInformationPolicyAssessment
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

internal fun deserializeGuardrailSensitiveInformationPolicyAssessmentDocument(deserializer: Deserializer): GuardrailSensitiveInformationPolicyAssessment  {
    val builder = GuardrailSensitiveInformationPolicyAssessment.Builder()
    val PIIENTITIES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("piiEntities"))
    val REGEXES_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("regexes"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(PIIENTITIES_DESCRIPTOR)
        field(REGEXES_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            when(findNextFieldIndex()) {
                // A new list is built each time this key appears and assigned to the builder, so a
                // repeated piiEntities key replaces the earlier list rather than adding to it.
                PIIENTITIES_DESCRIPTOR.index -> builder.piiEntities = deserializer.deserializeList(PIIENTITIES_DESCRIPTOR) {
                    val col0 = mutableListOf<GuardrailPiiEntityFilter>()
                    while (hasNextElement()) {
                        // A null entry must still be read with deserializeNull to move past it.
                        // The continue then skips the add, so [a, null, b] yields a two-element
                        // list.
                        val el0 = if (nextHasValue()) {
                            deserializeGuardrailPiiEntityFilterDocument(deserializer)
                        } else {
                            deserializeNull()
                            continue
                        }
                        col0.add(el0)
                    }
                    col0
                }
                // This follows the same pattern as piiEntities but passes each non-null element to
                // deserializeGuardrailRegexFilterDocument.
                REGEXES_DESCRIPTOR.index -> builder.regexes = deserializer.deserializeList(REGEXES_DESCRIPTOR) {
                    val col0 = mutableListOf<GuardrailRegexFilter>()
                    while (hasNextElement()) {
                        val el0 = if (nextHasValue()) {
                            deserializeGuardrailRegexFilterDocument(deserializer)
                        } else {
                            deserializeNull()
                            continue
                        }
                        col0.add(el0)
                    }
                    col0
                }
                null -> break@loop
                else -> skipValue()
            }
        }
    }
    builder.correctErrors()
    return builder.build()
}
