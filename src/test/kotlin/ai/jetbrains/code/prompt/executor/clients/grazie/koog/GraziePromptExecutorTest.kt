/*
 * Runs the Grazie prompt executor against the Staging environment with a review prompt that offers
 * one tool, read_file. The first test expects the model to answer with exactly one tool call that
 * carries an id and the file path from the user message. The second test wraps the plain
 * executor's LLM client in a cache-backed executor. It expects two identical calls to return the
 * same content, with the quota reporting only one spent request.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.jetbrains.code.prompt.executor.clients.grazie.koog.model.GrazieEnvironment
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.prompt.cache.memory.InMemoryPromptCache
import ai.koog.prompt.dsl.prompt
import ai.koog.prompt.message.Message
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlinx.coroutines.runBlocking

class GraziePromptExecutorTest {
    private val model = JetBrainsAIModels.OpenAI_GPT4o_via_JBAI
    /**
     * path is the only parameter, and it is required; the test expects the model to fill it from
     * the user message.
     */
    private val readFile = ToolDescriptor(
        name = "read_file",
        description = "Reads a file",
        requiredParameters = listOf(ToolParameterDescriptor("path", "Absolute path", ToolParameterType.String)),
    )
    private val review = prompt("review") {
        system("Review the file for vulnerabilities with the tools.")
        user("Target absolute file path: /srv/app/Login.kt")
    }

    @Test
    fun `executor built from a token answers a prompt offering a tool with a call of that tool`() = runBlocking {
        val executor = createGraziePromptExecutor("executor-test-token", GrazieEnvironment.Staging)

        val call = assertIs<Message.Tool.Call>(executor.execute(review, model, listOf(readFile)).single())

        assertEquals("read_file", call.tool)
        assertNotNull(call.id)
        // toString on a JSON string element keeps its quotes, hence the trim before comparing.
        assertEquals("/srv/app/Login.kt", call.contentJson["path"]?.toString()?.trim('"'))
    }

    @Test
    fun `cached executor serves the second identical call from the cache and still reports quota`() = runBlocking {
        // The cast exposes llmClient, so the cached executor below talks through the same client.
        val plain = createGraziePromptExecutor("cache-test-token", GrazieEnvironment.Staging) as GraziePromptExecutor
        val cached = createGraziePromptExecutor(plain.llmClient, InMemoryPromptCache(null))

        val first = cached.execute(review, model, listOf(readFile))
        val second = cached.execute(review, model, listOf(readFile))

        assertEquals(first.map { it.content }, second.map { it.content })
        // After two executions only one request is counted as spent, which shows the second answer
        // came from the cache.
        assertEquals(GrazieLLMClient.Quota(spent = 1), cached.quota())
    }
}
