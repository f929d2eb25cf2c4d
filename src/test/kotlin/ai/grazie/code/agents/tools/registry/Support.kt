package ai.grazie.code.agents.tools.registry

import ai.grazie.code.agents.tools.registry.tools.composio.EditorManager
import ai.koog.agents.core.tools.DirectToolCallsEnabler
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.annotations.InternalAgentToolsApi
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.nio.file.Path

/**
 * Direct tool calls require a DirectToolCallsEnabler instance; call passes this one.
 */
@OptIn(InternalAgentToolsApi::class)
private object Enabler : DirectToolCallsEnabler

/** Decodes [json] into the tool's Args and runs it, as an agent does. */
@OptIn(InternalAgentToolsApi::class)
fun <A : ToolArgs, R : ToolResult> Tool<A, R>.call(json: String): R =
    runBlocking { execute(decodeArgs(Json.parseToJsonElement(json).jsonObject), Enabler) }

/** An editor with [openedFile] open in the working directory [cwd]; it never opens or scrolls. */
class TestEditor(private val cwd: Path, private val openedFile: Path? = null) : EditorManager<Path> {
    override suspend fun openFile(path: Path, lineNumber: Int?): List<String> = TODO()
    override suspend fun scroll(direction: EditorManager.ScrollDirection, lines: Int, scrollId: Int): List<String> = TODO()
    override suspend fun getCurrentlyOpenedFile(): Path? = openedFile
    override suspend fun getCurrentWorkingDir(): Path = cwd
}
