/*
 * Tests dumpResults on a SARIF report for a single file, src/App.kt, written under repo next to
 * the output path. location and result build minimal SARIF objects. Each result has one primary
 * location and a single thread flow over all its locations, plus an optional confidence property.
 * The test passes four results and checks three things in the written file: which results survive
 * the confidence filter, the SARIF version and schema, and where each surviving region is moved to
 * by searching for its snippet in the file.
 */
package org.jetbrains.agents.workshop.security.sarif

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.io.TempDir
import workshop.security.sarif.*

class SarifDumpTest {
    @TempDir
    lateinit var repo: Path

    // The region starts out as the given line with columns 1 to 2. Only its snippet decides where
    // it is realigned to.
    private fun location(line: Int, snippet: String) = SarifLocation(
        SarifMessage("sink"),
        SarifPhysicalLocation(SarifArtifactLocation("src/App.kt"), SarifRegion(line, 1, line, 2, SarifSnippet(snippet))),
    )

    // A null confidence leaves properties empty.
    private fun result(rule: String, confidence: String?, vararg flow: SarifLocation) = SarifResult(
        ruleId = rule,
        message = SarifMessage(rule),
        level = "warning",
        locations = listOf(flow.first()),
        codeFlows = listOf(SarifCodeFlow(SarifMessage("flow"), listOf(SarifThreadFlow(flow.map { SarifThreadFlowLocation(it, listOf("sink")) })))),
        properties = listOfNotNull(confidence?.let { "confidence" to StringOrStringList.S(it) }).toMap(),
    )

    @Test
    fun `keeps confident results, realigns their regions and writes SARIF 2_1_0`() = runBlocking {
        Files.createDirectories(repo.resolve("src"))
        repo.resolve("src/App.kt").writeText("fun main() {\n    val a = 1\n    val b = 2\n    db.execute(\"SELECT \" + a)\n}\n")
        val report = SarifReport(runs = listOf(SarifRun(
            SarifTool(SarifDriver("t", emptyList())),
            listOf(
                result("SQLi", "0.7", location(1, "db.execute(\"SELECT \" + a)"), location(2, "not in the file")),
                result("Weak", "0.69", location(4, "db.execute")),
                result("NoConfidence", null, location(4, "db.execute")),
                result("Long", "0.9", location(1, "fun main() {\n    val a = 1\n    val b = 2\n    db.execute(\"SELECT \" + a)\n}")),
            ),
        )))
        val out = repo.resolve("security-review.sarif")

        dumpResults(7, out, report)

        val written = Json.decodeFromString(SarifReport.serializer(), out.readText())
        assertEquals("2.1.0", written.version)
        assertEquals("https://json.schemastore.org/sarif-2.1.0.json", written.`$schema`)
        val results = written.runs.single().results
        // Kept results stay in their input order.
        assertEquals(listOf("SQLi", "Long"), results.map { it.ruleId })
        val regions = results.map { it.codeFlows.single().threadFlows.single().locations.single().location.physicalLocation.region }
        assertEquals(listOf(listOf(4, 5, 4, 30), listOf(1, 1, 5, 2)), regions.map { listOf(it.startLine, it.startColumn, it.endLine, it.endColumn) })
    }
}
