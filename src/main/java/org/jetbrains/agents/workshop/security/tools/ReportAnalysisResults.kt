package org.jetbrains.agents.workshop.security.tools

import ai.koog.agents.core.tools.SimpleTool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The tool the review ends on: it keeps the model's final report as [lastReport] and hands it
 * back as its result.
 */
object ReportAnalysisResults : SimpleTool<ReportAnalysisResults.Args>() {
    /**
     * The field name must match the descriptor's "report" parameter, or the arguments cannot be
     * decoded.
     */
    @Serializable
    data class Args(val report: String) : ToolArgs

    /**
     * The report of the last call, or null while the agent has not reported.
     */
    @Volatile
    var lastReport: String? = null
        /**
         * Only doExecute writes this value.
         */
        private set

    override val argsSerializer: KSerializer<Args> = Args.serializer()
    override val descriptor: ToolDescriptor = ToolDescriptor(
        name = "report_analysis_results",
        description = "Reports the final results of the security review. Call it once, when the review is complete.",
        requiredParameters = listOf(
            ToolParameterDescriptor(
                name = "report",
                description = "The whole report: one finding a line with file, line, rule, code and confidence, or a line saying that nothing was found.",
                type = ToolParameterType.String
            )
        )
    )

    /**
     * Each call overwrites lastReport. The object is a single instance per JVM, so every agent
     * shares the value.
     */
    override suspend fun doExecute(args: Args): String {
        // Volatile makes the new value visible to other threads reading lastReport.
        lastReport = args.report
        return args.report
    }
}
