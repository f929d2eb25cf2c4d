/*
 * Builds the agent graph for a security review in which the LLM calls tools and each tool result
 * is sent back to it, until the ReportAnalysisResults tool runs. A plain text reply from the model
 * at any point is met with a prompt that asks for a tool call. Without SARIF, the output of the
 * report tool is the final answer. With SARIF, the LLM is asked for a structured report, which is
 * written to outputPath, and the agent returns a status message.
 */
package org.jetbrains.agents.workshop.security.strategy

import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.koog.agents.core.agent.entity.AIAgentStrategy
import ai.koog.agents.core.dsl.builder.forwardTo
import ai.koog.agents.core.dsl.builder.strategy
import ai.koog.agents.core.dsl.extension.nodeExecuteTool
import ai.koog.agents.core.dsl.extension.nodeLLMRequest
import ai.koog.agents.core.dsl.extension.nodeLLMSendToolResult
import ai.koog.agents.core.dsl.extension.onAssistantMessage
import ai.koog.agents.core.dsl.extension.onToolCall
import ai.koog.agents.core.environment.ReceivedToolResult
import ai.koog.prompt.message.Message
import ai.koog.prompt.structure.StructureFixingParser
import ai.koog.prompt.structure.StructuredOutput
import ai.koog.prompt.structure.StructuredOutputConfig
import ai.koog.prompt.structure.StructuredResponse
import java.nio.file.Path
import org.jetbrains.agents.workshop.security.sarif.dumpResults
import org.jetbrains.agents.workshop.security.tools.ReportAnalysisResults
import workshop.security.sarif.SarifReport
import workshop.security.sarif.sarifStructure

/**
 * Matches by tool name alone, and this check is the only way the call loop ends, so renaming the
 * tool's descriptor changes how the review finishes.
 */
private fun reviewResultsReady(toolResult: ReceivedToolResult): Boolean = toolResult.tool == ReportAnalysisResults.descriptor.name

fun llmReviewStrategy(
    confidence: Int,
    outputPath: Path,
    shouldProduceSarif: Boolean,
): AIAgentStrategy<String, String> = strategy("SecurityReview") {
    val nodeCallLLM by nodeLLMRequest("call_llm")
    val callTool by nodeExecuteTool()
    val sendToolResultToLLM by nodeLLMSendToolResult()
    // Appends a user message naming every registered tool and requests again, so a model that
    // keeps chatting gets the same prompt each time.
    val giveFeedbackToCallTools by node<String, Message.Response> {
        llm.writeSession {
            val toolsList = tools.joinToString(", ") { it.name }
            updatePrompt {
                user("Please, don't chat with me!!! Call one of the available tools, instead: $toolsList")
            }
            requestLLM()
        }
    }

    edge(nodeStart forwardTo nodeCallLLM)
    edge(nodeCallLLM forwardTo giveFeedbackToCallTools onAssistantMessage { true })
    edge(giveFeedbackToCallTools forwardTo callTool onToolCall { true })
    // This self-edge repeats the prompt with no limit while the model keeps answering in text.
    edge(giveFeedbackToCallTools forwardTo giveFeedbackToCallTools onAssistantMessage { true } transformed { it })
    edge(nodeCallLLM forwardTo callTool onToolCall { true })

    if (!shouldProduceSarif) {
        // The two conditions are opposites, so each tool result takes exactly one of these edges.
        edge(callTool forwardTo sendToolResultToLLM onCondition { !reviewResultsReady(it) })
        // The content of the report tool's result becomes the string the strategy returns.
        edge(callTool forwardTo nodeFinish onCondition { reviewResultsReady(it) } transformed { it.content })
    } else {
        // The request is built from the session's prompt, which holds the whole review
        // conversation, so the tool content passed in is not used here.
        val produceSarif by node<String, Result<SarifReport>> {
            // StructureFixingParser allows two repair attempts on malformed output before the
            // request fails with its error.
            val response: Result<StructuredResponse<SarifReport>> = llm.writeSession {
                // The model's reply is parsed against sarifStructure, and GPT-4o gets up to two
                // tries to fix output that does not match.
                val config = StructuredOutputConfig(
                    default = StructuredOutput.Manual(sarifStructure),
                    fixingParser = StructureFixingParser(
                        fixingModel = JetBrainsAIModels.OpenAI_GPT4o_via_JBAI,
                        retries = 2,
                    ),
                )
                requestLLMStructured(config)
            }

            // A failed structured request keeps its error, so no empty report stands in for it
            response.map { it.structure }
        }

        val dumpResultsNode by node<Result<SarifReport>, String> {
            // Writes files only on success and passes confidence through to dumpResults, and
            // either way the result becomes a message for nodeFinish.
            it.fold(
                onSuccess = { report ->
                    dumpResults(confidence, outputPath, report)
                    "Results dumped to $outputPath"
                },
                onFailure = { e -> "No SARIF report written to $outputPath: ${e.message}" },
            )
        }

        edge(callTool forwardTo sendToolResultToLLM onCondition { !reviewResultsReady(it) })
        edge(callTool forwardTo produceSarif onCondition { reviewResultsReady(it) } transformed { it.content })
        edge(produceSarif forwardTo dumpResultsNode)
        edge(dumpResultsNode forwardTo nodeFinish)
    }

    // After a tool result, a text reply goes to the prompt node and a further tool call runs at
    // once.
    edge(sendToolResultToLLM forwardTo giveFeedbackToCallTools onAssistantMessage { true })
    edge(sendToolResultToLLM forwardTo callTool onToolCall { true })
}
