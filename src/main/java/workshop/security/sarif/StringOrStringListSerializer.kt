/*
 * Converts StringOrStringList to and from JSON. S is written as a plain string and L as an array
 * of strings. When reading, the code parses the whole JSON element first and then picks the case
 * from its shape.
 */
package workshop.security.sarif

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/** Serializer supporting either a plain JSON string or array of strings. */
object StringOrStringListSerializer : KSerializer<StringOrStringList> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("StringOrStringList", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: StringOrStringList) {
        when (value) {
            is StringOrStringList.S -> encoder.encodeString(value.value)
            is StringOrStringList.L -> encoder.encodeSerializableValue(
                ListSerializer(String.serializer()),
                value.value
            )
        }
    }

    override fun deserialize(decoder: Decoder): StringOrStringList {
        // The case can only be chosen from a parsed element, so any non-JSON decoder fails here
        // with IllegalStateException.
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("StringOrStringListSerializer only supports JSON")
        val elem: JsonElement = jsonDecoder.decodeJsonElement()
        // Arrays become L, and any array element that is not a primitive throws. Other primitives
        // become S with their content, so 42 gives "42". An object such as {"a":1} becomes S
        // holding its JSON text.
        return when (elem) {
            is JsonArray ->
                StringOrStringList.L(elem.map { (it as? JsonPrimitive)?.content ?: error("Expected string elements in array") })
            is JsonPrimitive ->
                StringOrStringList.S(elem.content)
            else ->
                StringOrStringList.S(elem.toString())
        }
    }
}
