/*
 * Builds the JSON structure description that koog uses to ask a language model for a SarifReport
 * and to parse its answer back into that type. The schema comes from
 * BasicJsonSchemaGenerator.Default, and one complete report is passed as the example. That example
 * nests report, run, tool driver with its rules, result, locations and code flows, so every level
 * of the SARIF data classes appears at least once. The value is built once, when the file's
 * top-level property is first initialized, and it holds no mutable state.
 */
package workshop.security.sarif

import ai.koog.prompt.structure.json.JsonStructuredData
import ai.koog.prompt.structure.json.generator.BasicJsonSchemaGenerator

val sarifStructure: JsonStructuredData<SarifReport> = JsonStructuredData.createJsonStructure<SarifReport>(
    schemaGenerator = BasicJsonSchemaGenerator.Default,
    examples = listOf(
        SarifReport(
            runs = listOf(
                SarifRun(
                    tool = SarifTool(driver = SarifDriver(
                        name = "finder-agent",
                        rules = listOf(
                            SarifRule(
                                id = "TAINT.SQLi",
                                `name` = "User-controlled data reaches SQL sink",
                                shortDescription = SarifMessage("User input flows into SQL execution")
                            ),
                        )
                    )),
                    results = listOf(
                        SarifResult(
                            ruleId = "TAINT.SQLi",
                            message = SarifMessage("User input flows into SQL execution"),
                            level = "warning",
                            locations = listOf(
                                SarifLocation(
                                    message = SarifMessage("SQL execution (sink)"),
                                    physicalLocation = SarifPhysicalLocation(
                                        artifactLocation = SarifArtifactLocation(
                                            uri = "src/auth/Login.kt"
                                        ),
                                        region = SarifRegion(
                                            startLine = 63,
                                            startColumn = 19,
                                            endLine = 63,
                                            endColumn = 33,
                                            snippet = SarifSnippet(text = "sql.execute(q)")
                                        )
                                    )
                                )
                            ),
                            codeFlows = listOf(
                                SarifCodeFlow(
                                    message = SarifMessage("Source → propagate → sink"),
                                    threadFlows = listOf(
                                        SarifThreadFlow(
                                            locations = listOf(
                                                SarifThreadFlowLocation(
                                                    location = SarifLocation(
                                                        message = SarifMessage("Tainted value assigned to variable"),
                                                        physicalLocation = SarifPhysicalLocation(
                                                            artifactLocation = SarifArtifactLocation(
                                                                uri = "src/auth/Login.kt"
                                                            ),
                                                            region = SarifRegion(
                                                                startLine = 60,
                                                                startColumn = 9,
                                                                endLine = 60,
                                                                endColumn = 22,
                                                                snippet = SarifSnippet(text = "val user = taintedInput()")
                                                            )
                                                        )
                                                    ),
                                                    kinds = listOf("source")
                                                ),
                                                SarifThreadFlowLocation(
                                                    location = SarifLocation(
                                                        message = SarifMessage("Tainted value propagated thru value concatenation"),
                                                        physicalLocation = SarifPhysicalLocation(
                                                            artifactLocation = SarifArtifactLocation(
                                                                uri = "src/auth/Login.kt"
                                                            ),
                                                            region = SarifRegion(
                                                                startLine = 62,
                                                                startColumn = 9,
                                                                endLine = 62,
                                                                endColumn = 22,
                                                                snippet = SarifSnippet(text = "val q = \"SELECT...\" + user")
                                                            )
                                                        )
                                                    ),
                                                    kinds = listOf("propagate")
                                                ),
                                                SarifThreadFlowLocation(
                                                    location = SarifLocation(
                                                        message = SarifMessage("Tainted value flows into SQL execution"),
                                                        physicalLocation = SarifPhysicalLocation(
                                                            artifactLocation = SarifArtifactLocation(
                                                                uri = "src/auth/Login.kt"
                                                            ),
                                                            region = SarifRegion(
                                                                startLine = 63,
                                                                startColumn = 19,
                                                                endLine = 63,
                                                                endColumn = 33,
                                                                snippet = SarifSnippet(text = "sql.execute(q)")
                                                            )
                                                        )
                                                    ),
                                                    kinds = listOf("sink")
                                                ),
                                            )
                                        ),
                                    )
                                )
                            ),
                            properties = mapOf(
                                "vuln.kind" to StringOrStringList.S("taint"),
                                "source.kind" to StringOrStringList.S("http.param"),
                                "sink.kind" to StringOrStringList.S("sql.exec"),
                                "tags" to StringOrStringList.L(listOf("security", "sql-injection", "cwe-89"))
                            )
                        )
                    ),
                )
            ),
        )
    ),
)
