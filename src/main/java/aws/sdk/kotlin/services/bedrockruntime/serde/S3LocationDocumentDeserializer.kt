/*
 * Reads a JSON object into an S3Location. The bucketOwner and uri strings are copied into a
 * builder as their keys appear, and other keys are skipped. correctErrors then runs on the builder
 * before build() returns the result.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.sdk.kotlin.services.bedrockruntime.model.S3Location
import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

fun deserializeS3LocationDocument(deserializer: Deserializer): S3Location {
    val builder = S3Location.Builder()
    val BUCKETOWNER_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("bucketOwner"))
    val URI_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("uri"))
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(BUCKETOWNER_DESCRIPTOR)
        field(URI_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while (true) {
            when (findNextFieldIndex()) {
                // Keys may come in any order, and a duplicate overwrites the earlier value, e.g.
                // two uri keys keep the second.
                BUCKETOWNER_DESCRIPTOR.index -> builder.bucketOwner = deserializeString()
                URI_DESCRIPTOR.index -> builder.uri = deserializeString()
                null -> break@loop
                else -> skipValue()
            }
        }
    }
    // Called only after the loop ends on a null index, once the object has been fully consumed.
    builder.correctErrors()
    return builder.build()
}
