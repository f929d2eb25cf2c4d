/*
 * Command-line entry point that runs an LLM agent to security-review either a whole repository or
 * one file, then can save the agent's final report as text. The parsed arguments give the project
 * path, model, temperature and prompt, and whether that path is a file decides both the root
 * folder and the task wording. A read-only file system limited to that root backs the list, read,
 * glob and regex tools, which join the git tools and ReportAnalysisResults in one registry. That
 * registry, a review strategy, the Grazie executor and logging handlers build the agent. After the
 * blocking run returns, the report last captured by ReportAnalysisResults is written to the
 * --result path when one was given.
 */
package org.jetbrains.agents.workshop.security

import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.createGraziePromptExecutor
import ai.koog.agents.core.agent.AIAgent
import ai.koog.agents.core.agent.config.AIAgentConfig
import ai.koog.agents.core.tools.ToolRegistry
import ai.koog.agents.features.eventHandler.feature.handleEvents
import ai.koog.prompt.dsl.prompt
import ai.koog.prompt.params.LLMParams
import ai.koog.rag.base.files.JVMFileSystemProvider
import ai.koog.rag.base.files.filter
import ai.koog.rag.base.files.filter.PathFilters
import ai.koog.rag.base.files.filter.TraversalFilter
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.uuid.Uuid
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.jetbrains.agents.workshop.base.AgentsService
import org.jetbrains.agents.workshop.security.strategy.llmReviewStrategy
import org.jetbrains.agents.workshop.security.tools.ReportAnalysisResults
import org.jetbrains.agents.workshop.security.tools.SecurityReviewTools
import org.slf4j.LoggerFactory
import workshop.security.runner.parseArgs
import workshop.security.runner.resolveModel
import workshop.security.runner.resolveSystemPrompt

const val AGENT_NAME = "SecurityReview"
private val logger = LoggerFactory.getLogger(AGENT_NAME)

const val OUTPUT_SARIF_NAME = "security-review.sarif"
/**
 * Passed as the first argument to llmReviewStrategy, which decides how it is applied.
 */
private const val CONFIDENCE_THRESHOLD = 7

fun main(args: Array<String>) {
    val cli = parseArgs(args)

    val systemPrompt = resolveSystemPrompt(cli.customPrompt, cli.shouldProduceSarif)

    // A missing project path throws here, before any path is resolved, while a path that does not
    // exist only logs an error and returns.
    val projectPath = cli.project ?: throw IllegalStateException("--repo <path> (or positional project path) is required")

    val inputPath = Paths.get(projectPath).toAbsolutePath().normalize()
    if (!Files.exists(inputPath)) {
        logger.error("Path '$inputPath' does not exist")
        return
    }
    val isFileMode = Files.isRegularFile(inputPath)
    // In file mode the file's parent folder becomes the root. For example, /work/app/Main.kt gives
    // repoPath /work/app and targetFile /work/app/Main.kt, so the tools can still reach the file's
    // neighbours.
    val repoPath = if (isFileMode) inputPath.parent ?: inputPath.toAbsolutePath().normalize() else inputPath

    val targetFile = if (isFileMode) inputPath else null
    val resultsTextPath = cli.result?.let { Paths.get(it).toAbsolutePath().normalize() }

    val model = resolveModel(cli.model)
    // Defaults to 0.0 when no temperature is given.
    val temperature = cli.temperature ?: 0.0

    logger.info("Using repo: $repoPath")
    if (cli.customPrompt != null) logger.info("Using custom prompt file: ${cli.customPrompt}")
    if (cli.result != null) logger.info("Using results text file: ${cli.result}")
    logger.info("Using model: ${model.provider}:${model.id}")
    logger.info("Using temperature: $temperature")

    // Every file-system tool registered below uses this view, so they only see paths that the
    // byRoot filter admits under repoPath.
    val fs = JVMFileSystemProvider.ReadOnly.filter(PathFilters.byRoot(repoPath))
    val tools = ToolRegistry {
        tool(SecurityReviewTools.RepoPathPrefixTool(repoPath))
        tool(SecurityReviewTools.GitLastCommitDiffTool(repoPath))
        tool(SecurityReviewTools.GitStatusTool(repoPath))
        tool(SecurityReviewTools.GitModifiedFilesSinceOriginHeadTool(repoPath))
        tool(SecurityReviewTools.GitLastCommitsTool(repoPath))
        tool(ReportAnalysisResults)
        with(FileSystemReadTools) {
            list(fs)
            read(fs)
        }
        val structureProvider = FilterStructureSearchProvider(fs, TraversalFilter.any())
        val contentProvider = FsRegexContentSearch(fs)
        tool(GlobSearchTool(structureProvider, fs))
        tool(RegexSearchTool(contentProvider, fs))
    }

    // runBlocking holds main here until the agent run finishes, so the report-writing step below
    // only runs after the agent is done.
    runBlocking {
        val baseConfig = AIAgentConfig(
            prompt = prompt(AGENT_NAME, LLMParams(temperature = temperature)) { system(systemPrompt) },
            model = model,
            maxAgentIterations = 50
        )

        val executor = createGraziePromptExecutor(
            token = AgentsService.grazieToken,
            grazieEnvironment = AgentsService.grazieEnvironment
        )

        // The SARIF file always lands in the reviewed folder, whose files its relative paths name,
        // so the text report at --result stays a file of its own.
        val strategy = llmReviewStrategy(
            CONFIDENCE_THRESHOLD,
            repoPath.resolve(OUTPUT_SARIF_NAME),
            cli.shouldProduceSarif,
        )

        // These handlers only log tool calls, the final result and run errors, and they do not
        // alter the run.
        val installFeatures = { featureContext: AIAgent.FeatureContext ->
            featureContext.handleEvents {
                onToolCall { toolCallContext ->
                    logger.info("Tool called: ${toolCallContext.tool.name} with args ${toolCallContext.toolArgs}")
                }
                onAgentFinished { agentFinishedContext ->
                    logger.info("Agent finished with result: ${agentFinishedContext.result}")
                }
                onAgentRunError { e ->
                    logger.error("Agent error: ${e.throwable.message}")
                }
            }
        }

        val securityReviewAgent = AIAgent(
            id = Uuid.random().toString(),
            promptExecutor = executor,
            strategy = strategy,
            agentConfig = baseConfig,
            toolRegistry = tools,
            clock = Clock.System,
            installFeatures = installFeatures
        )

        // File mode names the absolute target path and tells the model to skip git history, while
        // repository mode asks only for insights on recent git changes.
        val taskText = if (targetFile != null) {
            """
            Perform a security review of a single source file only. Read the file contents using the file system tools and identify vulnerabilities, insecure patterns, and remediation advice according to the system prompt.
            Target absolute file path: $targetFile
            Only consider this file; do not analyze git history in this mode.
            """.trimIndent()
        } else {
            "List git insights for the last changes"
        }
        securityReviewAgent.run(taskText)
    }

    // If requested, persist the final report captured by the tool into the output text file
    if (resultsTextPath != null) {
        // This value is read from the ReportAnalysisResults object after the run. If it is null,
        // the code only logs a warning and writes no file.
        val finalReport = ReportAnalysisResults.lastReport
        if (finalReport == null) {
            logger.warn("No final report captured from the agent; nothing to write to '$resultsTextPath'.")
        } else {
            try {
                // Missing parent folders are created first. Any failure here or in the write is
                // logged instead of thrown, so main still ends normally.
                resultsTextPath.parent?.let { Files.createDirectories(it) }
                Files.writeString(resultsTextPath, finalReport, StandardCharsets.UTF_8)
                logger.info("Results text written to: $resultsTextPath")
            } catch (e: Exception) {
                logger.error("Failed to write results text to '$resultsTextPath': ${e.message}", e)
            }
        }
    }
}
