package ai.grazie.code.files

import ai.koog.agents.core.tools.DirectToolCallsEnabler
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.annotations.InternalAgentToolsApi
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.nio.file.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.writeText

/**
 * Direct tool calls require a DirectToolCallsEnabler instance; call passes this one.
 */
@OptIn(InternalAgentToolsApi::class)
private object Enabler : DirectToolCallsEnabler

/** Decodes [json] into the tool's Args and runs it, as an agent does. */
@OptIn(InternalAgentToolsApi::class)
fun <A : ToolArgs, R : ToolResult> Tool<A, R>.call(json: String): R =
    runBlocking { execute(decodeArgs(Json.parseToJsonElement(json).jsonObject), Enabler) }

/** Writes the files given as relative path to text under this folder. */
fun Path.files(vararg files: Pair<String, String>): Path = apply {
    // Parents are created first, so nested names like "src/A.kt" work; writeText replaces an
    // existing file. Returns this folder for chaining.
    files.forEach { (name, text) -> resolve(name).createParentDirectories().writeText(text) }
}
