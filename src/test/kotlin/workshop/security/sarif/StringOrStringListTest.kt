/*
 * Checks that StringOrStringList encodes a string as a JSON string and a list as a JSON array, and
 * decodes both back.
 */
package workshop.security.sarif

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json

class StringOrStringListTest {
    @Test
    fun `a string and a list both round-trip through JSON`() {
        // Each pair maps a value to its exact compact JSON, so any added whitespace fails.
        for ((value, json) in listOf(
            StringOrStringList.S("0.9") to "\"0.9\"",
            StringOrStringList.L(listOf("security", "cwe-89")) to "[\"security\",\"cwe-89\"]",
        )) {
            assertEquals(json, Json.encodeToString(StringOrStringList.serializer(), value))
            assertEquals(value, Json.decodeFromString(StringOrStringList.serializer(), json))
        }
    }
}
