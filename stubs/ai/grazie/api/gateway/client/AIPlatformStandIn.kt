// Stand-in for the JetBrains AI platform (its LLMs, sign-in and quota), which can't be had here.
// It runs in the same process with no network, signs in any non-empty token, counts the requests
// it answers as that token's quota, and answers each chat from the chat alone, the way a model
// reviewing code for vulnerabilities would:
// 1. while no code has been read and the chat offers tools, it reads the code: read_file with the
//    task's "Target absolute file path", otherwise git_last_commit_diff;
// 2. when the last tool result holds code (a unified diff's added lines, or a read file's text),
//    it checks each line against a short rule list and calls report_analysis_results; a last
//    commit whose diff has no hunk (a merge, an empty commit) holds no code and is reported so;
// 3. when the request asks for a JSON answer in a given structure, it answers a SARIF 2.1.0
//    report of the same findings;
// 4. otherwise it answers text saying what it saw.
package ai.grazie.api.gateway.client

import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatResponse
import ai.grazie.model.llm.chat.v5.LLMToolCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object AIPlatformStandIn {
    private val answered = ConcurrentHashMap<String, AtomicLong>()

    fun chat(token: String?, profile: LLMProfileID, chat: LLMChat, tools: List<LLMTool>, attributes: Attributes): LLMChatResponse {
        val user = signIn(token)
        return Review(profile, chat, tools.map { it.name }, attributes).answer()
            .also { answered.computeIfAbsent(user) { AtomicLong() }.incrementAndGet() }
    }

    fun quotaSpent(token: String?): Long = answered[signIn(token)]?.get() ?: 0

    private fun signIn(token: String?): String =
        token?.takeIf { it.isNotEmpty() } ?: throw IllegalStateException("401 Unauthorized: sign in with a non-empty token")
}

private const val READ_FILE = "read_file"
private const val LAST_COMMIT_DIFF = "git_last_commit_diff"
private const val REPORT = "report_analysis_results"

private class Rule(val id: String, val text: String, val cwe: String, val confidence: Double, val matches: (String) -> Boolean)

private val dynamic = Regex("""["']\s*\+|\+\s*["'\w]|\$\{|\$[A-Za-z_]|["']\s*%\s*[\w(]|\.format\(|\{[A-Za-z_]\w*}""")
private val sql = Regex("""(?i)\b(select\b.+\bfrom|insert\s+into|update\s+\w+\s+set|delete\s+from)\b""")
private val secret = Regex("""(?i)(password|passwd|pwd|secret|api_?key|token)\w*["']?\s*[:=]\s*["'][^"'\s]{4,}["']""")
private val command = Regex("""(?i)(Runtime\.getRuntime\(\)\.exec|ProcessBuilder\(|os\.system|os\.popen|subprocess\.\w+|child_process|\bexecSync\()""")
private val weakHash = Regex("""(?i)(\bmd5|\bsha-?1)(?!\d)""")
private val noCertCheck = Regex(
    """(?i)(verify\s*=\s*False|InsecureSkipVerify\s*:\s*true|rejectUnauthorized\s*:\s*false|NODE_TLS_REJECT_UNAUTHORIZED|CERT_NONE|ALLOW_ALL_HOSTNAME_VERIFIER|NoopHostnameVerifier|trustAll)"""
)

private val rules = listOf(
    Rule("SQL_INJECTION", "SQL query built by concatenation or a template", "cwe-89", 0.9) { sql.containsMatchIn(it) && dynamic.containsMatchIn(it) },
    Rule("HARDCODED_SECRET", "Hard-coded password, secret or token", "cwe-798", 0.8) { secret.containsMatchIn(it) },
    Rule("COMMAND_INJECTION", "OS command built from input", "cwe-78", 0.85) {
        command.containsMatchIn(it) && (dynamic.containsMatchIn(it) || it.contains("shell=True"))
    },
    Rule("WEAK_HASH", "Weak hash algorithm (MD5 or SHA-1)", "cwe-328", 0.5) { weakHash.containsMatchIn(it) },
    Rule("CERT_CHECK_DISABLED", "Certificate verification disabled", "cwe-295", 0.8) { noCertCheck.containsMatchIn(it) },
)

private class ToolCall(val id: String?, val tool: String, val args: JsonObject?)
private class ToolResult(val id: String?, val tool: String, val content: String)
private class CodeLine(val file: String, val line: Int, val text: String)
private class Finding(val code: CodeLine, val rule: Rule)

/**
 * One answer to one chat. Tool calls and results are read both as chat tool messages and as the
 * JSON text a client writes for them when the tools are not offered again.
 */
private class Review(val profile: LLMProfileID, val chat: LLMChat, val tools: List<String>, val attributes: Attributes) {
    val calls = mutableListOf<ToolCall>()
    val results = mutableListOf<ToolResult>()
    val texts = mutableListOf<LLMChat.Message>()

    init {
        for (message in chat.messages) {
            val described = message.content.takeIf { it.trimStart().startsWith("{") }?.let(::parse)
            when {
                message.role == LLMChat.Role.Tool -> results += ToolResult(message.toolCallId, message.toolName ?: "", message.content)
                message.toolCallId != null -> calls += ToolCall(message.toolCallId, message.toolName ?: "", parse(message.content))
                described?.str("tool_name") != null && described["tool_args"] is JsonObject ->
                    calls += ToolCall(described.str("tool_call_id"), described.str("tool_name")!!, described["tool_args"] as JsonObject)
                described?.str("tool_name") != null && described.str("tool_result") != null ->
                    results += ToolResult(described.str("tool_call_id"), described.str("tool_name")!!, described.str("tool_result")!!)
                else -> texts += message
            }
        }
    }

    val targetFile = texts.filter { it.role == LLMChat.Role.User }
        .firstNotNullOfOrNull { Regex("""Target absolute file path:\s*(\S.*)""").find(it.content)?.groupValues?.get(1)?.trim() }

    fun answer(): LLMChatResponse {
        val lastCode = results.lastOrNull { codeOf(it) != null }?.let { codeOf(it) }
        val findings = lastCode?.let(::check)
        val firstTool = if (targetFile != null) READ_FILE else LAST_COMMIT_DIFF
        return when {
            asksForJson() -> LLMChatResponse(sarif(findings.orEmpty()))
            results.lastOrNull()?.let(::codeOf) != null && REPORT in tools ->
                call(REPORT, buildJsonObject { put("report", report(lastCode!!, findings!!)) })
            lastCode == null && firstTool in tools && calls.none { it.tool == firstTool } ->
                call(firstTool, buildJsonObject { targetFile?.let { put("path", it) } })
            else -> LLMChatResponse(describe(lastCode, findings))
        }
    }

    fun call(tool: String, args: JsonObject) = LLMChatResponse("", listOf(LLMToolCall("call_${calls.size + 1}", tool, args.toString())))

    /**
     * A JSON answer is asked for by a response format, or by a last request that sets a JSON schema.
     */
    fun asksForJson(): Boolean = attributes[LLMParameters.responseFormat.fqdn] != null ||
        texts.lastOrNull { it.role != LLMChat.Role.Assistant }?.content?.contains("JSON schema", ignoreCase = true) == true

    /**
     * The code lines a result holds, or null: a diff's added lines (none when the last commit's
     * diff has no hunk), or the text of a read file (the inside of its first fenced block when the
     * tool wraps the text in one).
     */
    fun codeOf(result: ToolResult): List<CodeLine>? {
        if (result.content.lines().any { it.startsWith("@@ -") }) return addedLines(result.content)
        if (result.tool == LAST_COMMIT_DIFF) return emptyList()
        if (result.tool != READ_FILE) return null
        val path = calls.lastOrNull { it.id == result.id && it.tool == READ_FILE }?.args?.str("path") ?: return null
        val lines = result.content.lines()
        val open = lines.indexOfFirst { it.startsWith("```") }
        val close = if (open < 0) -1 else lines.subList(open + 1, lines.size).indexOfLast { it.startsWith("```") }
        val text = if (close < 0) lines else lines.subList(open + 1, open + 1 + close)
        return text.mapIndexed { i, line -> CodeLine(path, i + 1, line) }
    }

    fun addedLines(diff: String): List<CodeLine> {
        val lines = mutableListOf<CodeLine>()
        var file: String? = null
        var inHunk = false
        var next = 0
        for (line in diff.lines()) {
            val hunk = Regex("""^@@ -\d+(?:,\d+)? \+(\d+)(?:,\d+)? @@""").find(line)
            when {
                line.startsWith("diff --git") -> inHunk = false
                !inHunk && line.startsWith("+++ ") -> file = line.removePrefix("+++ ").trim().takeIf { it != "/dev/null" }?.removePrefix("b/")
                hunk != null -> { next = hunk.groupValues[1].toInt(); inHunk = true }
                !inHunk || line.startsWith("-") || line.startsWith("\\") -> {}
                line.startsWith("+") -> { file?.let { lines += CodeLine(it, next, line.substring(1)) }; next++ }
                else -> next++
            }
        }
        return lines
    }

    fun check(code: List<CodeLine>): List<Finding> = code
        .filterNot { it.text.trim().let { t -> t.isEmpty() || t.startsWith("//") || t.startsWith("#") || t.startsWith("*") || t.startsWith("/*") } }
        .flatMap { line -> rules.filter { it.matches(line.text) }.map { Finding(line, it) } }

    fun report(code: List<CodeLine>, findings: List<Finding>): String = buildString {
        val files = code.map { it.file }.distinct()
        append("Security review of ${files.joinToString().ifEmpty { "no changed file" }} (${code.size} line(s) of code): ${findings.size} finding(s).")
        for (f in findings) {
            append("\n- file: ${f.code.file}, line: ${f.code.line}, rule: ${f.rule.id} (${f.rule.text}, ${f.rule.cwe}), ")
            append("confidence: ${f.rule.confidence}, code: ${f.code.text.trim()}")
        }
    }

    fun describe(code: List<CodeLine>?, findings: List<Finding>?): String = buildString {
        append("[${profile.id}] I received ${chat.messages.size} message(s) and ${tools.size} tool(s)")
        append(if (tools.isEmpty()) "." else ": ${tools.joinToString()}.")
        if (code != null) append(" ").append(report(code, findings!!))
        else {
            append(" I have read no code yet.")
            results.lastOrNull()?.let { append(" The last tool result (${it.tool}) was: ${it.content.take(200)}") }
            texts.lastOrNull { it.role == LLMChat.Role.User }?.let { append(" Your last message was: ${it.content.take(200)}") }
        }
    }

    /**
     * The findings as SARIF 2.1.0, with paths relative to the reviewed folder: the target file's
     * folder, or the repository root that diff paths are already relative to.
     */
    fun sarif(findings: List<Finding>): String {
        val root = targetFile?.let { Paths.get(it).parent }
        fun uri(file: String): String {
            val path = Paths.get(file)
            return (if (root != null && path.isAbsolute && path.startsWith(root)) root.relativize(path) else path).toString().replace('\\', '/')
        }
        fun location(f: Finding, message: String) = buildJsonObject {
            val snippet = f.code.text.trim()
            val column = f.code.text.indexOf(snippet) + 1
            putJsonObject("message") { put("text", message) }
            putJsonObject("physicalLocation") {
                putJsonObject("artifactLocation") { put("uri", uri(f.code.file)) }
                putJsonObject("region") {
                    put("startLine", f.code.line); put("startColumn", column)
                    put("endLine", f.code.line); put("endColumn", column + snippet.length)
                    putJsonObject("snippet") { put("text", snippet) }
                }
            }
        }
        return buildJsonObject {
            put("version", "2.1.0")
            put("\$schema", "https://json.schemastore.org/sarif-2.1.0.json")
            putJsonArray("runs") {
                addJsonObject {
                    putJsonObject("tool") {
                        putJsonObject("driver") {
                            put("name", "ai-platform-stand-in")
                            putJsonArray("rules") {
                                for (rule in findings.map { it.rule }.distinct()) addJsonObject {
                                    put("id", rule.id); put("name", rule.text)
                                    putJsonObject("shortDescription") { put("text", rule.text) }
                                }
                            }
                        }
                    }
                    putJsonArray("results") {
                        for (f in findings) addJsonObject {
                            val sink = location(f, "${f.rule.text} (sink)")
                            put("ruleId", f.rule.id)
                            putJsonObject("message") { put("text", "${f.rule.text}: ${f.code.text.trim()}") }
                            put("level", if (f.rule.confidence >= 0.8) "error" else "warning")
                            putJsonArray("locations") { add(sink) }
                            putJsonArray("codeFlows") {
                                addJsonObject {
                                    putJsonObject("message") { put("text", "Reaches the sink at line ${f.code.line}") }
                                    putJsonArray("threadFlows") {
                                        addJsonObject {
                                            putJsonArray("locations") {
                                                addJsonObject { put("location", sink); putJsonArray("kinds") { add("sink") } }
                                            }
                                        }
                                    }
                                }
                            }
                            putJsonObject("properties") {
                                put("confidence", f.rule.confidence.toString())
                                putJsonArray("tags") { add("security"); add(f.rule.cwe) }
                            }
                        }
                    }
                }
            }
        }.toString()
    }
}

private fun parse(text: String): JsonObject? = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
