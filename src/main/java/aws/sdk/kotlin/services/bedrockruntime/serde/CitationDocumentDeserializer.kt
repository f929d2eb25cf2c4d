/*
 * Reads one JSON object into a Citation, filling a builder as each known key ("location",
 * "sourceContent", "title") is found. Nested values are handed to the location and source-content
 * deserializers, and each reads from the same deserializer. The field loop runs until the object
 * has no keys left. After that, the builder is corrected and built.
 */
package aws.sdk.kotlin.services.bedrockruntime.serde

import aws.smithy.kotlin.runtime.serde.Deserializer
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.deserializeList
import aws.smithy.kotlin.runtime.serde.deserializeStruct
import aws.smithy.kotlin.runtime.serde.json.JsonSerialName

fun deserializeCitationDocument(deserializer: Deserializer): aws.sdk.kotlin.services.bedrockruntime.model.Citation {
    val builder = aws.sdk.kotlin.services.bedrockruntime.model.Citation.Builder()
    val LOCATION_DESCRIPTOR = SdkFieldDescriptor(SerialKind.Struct, JsonSerialName("location"))
    val SOURCECONTENT_DESCRIPTOR = SdkFieldDescriptor(SerialKind.List, JsonSerialName("sourceContent"))
    val TITLE_DESCRIPTOR = SdkFieldDescriptor(SerialKind.String, JsonSerialName("title"))
    // Each when branch below matches findNextFieldIndex() against a field's index, which it takes
    // from its place in this descriptor, so a field must be registered here to be matched.
    val OBJ_DESCRIPTOR = SdkObjectDescriptor.build {
        field(LOCATION_DESCRIPTOR)
        field(SOURCECONTENT_DESCRIPTOR)
        field(TITLE_DESCRIPTOR)
    }
    deserializer.deserializeStruct(OBJ_DESCRIPTOR) {
        loop@while(true) {
            when (findNextFieldIndex()) {
                LOCATION_DESCRIPTOR.index -> builder.location = deserializeCitationLocationDocument(deserializer)
                // Each field is a plain assignment, so if a key appears twice, the later value
                // replaces the earlier one. For sourceContent, that means the last array read wins
                // as a whole.
                SOURCECONTENT_DESCRIPTOR.index -> builder.sourceContent = buildList {
                    deserializer.deserializeList(SOURCECONTENT_DESCRIPTOR) {
                        while(hasNextElement()) {
                            // null elements are consumed but not added
                            val el0 = if (nextHasValue()) {
                                deserializeCitationSourceContentDocument(deserializer)
                            } else {
                                deserializeNull()
                                null
                            } ?: continue
                            add(el0)
                        }
                    }
                }
                TITLE_DESCRIPTOR.index -> builder.title = deserializeString()
                // A null index means the object is exhausted. The labelled break is needed because
                // a bare break inside when would not leave the while loop.
                null -> break@loop
                else -> skipValue()
            }
        }
    }

    // This runs only after the loop has consumed the whole object, so it sees every field that was
    // set.
    builder.correctErrors()
    return builder.build()
}
