/*
 * Tests configuration defaults and environment lookup: GrazieLLMConfig decoded from JSON, and
 * AgentsService reading the token and environment from system properties. Properties set by a test
 * are cleared after each one, so the next test starts with them unset.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.code.agents.core.model.Temperature
import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.model.GrazieEnvironment
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.serialization.json.Json
import org.jetbrains.agents.workshop.base.AgentsService

class GrazieSettingsTest {
    @AfterTest
    fun clearProperties() {
        System.clearProperty("JBAI_TOKEN")
        System.clearProperty("JBAI_ENVIRONMENT")
    }

    @Test
    fun `GrazieLLMConfig decodes an empty object with its defaults and refuses a zero token limit`() {
        // An empty object decodes successfully, so every field has a default; the defaults are the
        // values listed next.
        val config = Json.decodeFromString<GrazieLLMConfig>("{}")

        assertEquals(GrazieLLMConfig(OpenAIProfileIDs.Chat.GPT4oMini, "ideformer", "dev", 256, Temperature.MAX), config)
        // A limit of 0 is rejected while decoding, with IllegalArgumentException and the exact
        // message below.
        val e = assertFailsWith<IllegalArgumentException> { Json.decodeFromString<GrazieLLMConfig>("""{"maxTokensToSample":0}""") }
        assertEquals("Token sampling limit must be positive!", e.message)
    }

    @Test
    fun `AgentsService refuses a missing token and picks Production only for production or prod`() {
        // Cleared first, so the missing-token check does not depend on what ran before.
        System.clearProperty("JBAI_TOKEN")
        val e = assertFailsWith<IllegalArgumentException> { AgentsService.grazieToken }
        assertEquals("Grazie token is not set. Please set JBAI_TOKEN or pass -DJBAI_TOKEN=<token>.", e.message)
        System.setProperty("JBAI_TOKEN", "abc")
        assertEquals("abc", AgentsService.grazieToken)

        // Production is chosen for the whole value production or prod, in any case: PROD maps to
        // Production. productionx, which only starts with production, falls back to Staging.
        for ((value, expected) in listOf(
            "production" to GrazieEnvironment.Production,
            "PROD" to GrazieEnvironment.Production,
            "productionx" to GrazieEnvironment.Staging,
        )) {
            System.setProperty("JBAI_ENVIRONMENT", value)
            // The value is passed as the assertion message, so a failure shows which case broke.
            assertEquals(expected, AgentsService.grazieEnvironment, value)
        }
    }
}
