/*
 * End-to-end tests of the security review command line. Each test builds input in a temporary
 * folder, either a git repository made with git and commit or plain files, then calls main with
 * arguments. It checks the Markdown report at the --result path and, with --sarif, the SARIF file
 * named OUTPUT_SARIF_NAME. That file sits in the repository root or in the folder of the single
 * reviewed file. Further tests cover error handling, reading the token from the environment in a
 * child JVM, and argument parsing together with the prompt and model it selects.
 */
package org.jetbrains.agents.workshop.security

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.io.TempDir
import workshop.security.runner.CliArgs
import workshop.security.runner.parseArgs
import workshop.security.runner.resolveModel
import workshop.security.runner.resolveSystemPrompt
import workshop.security.sarif.SarifReport
import workshop.security.sarif.StringOrStringList

class SecurityReviewTest {
    @TempDir
    lateinit var tmp: Path

    private val insecure = """
        import os

        def find(db, name):
            q = "SELECT * FROM users WHERE name = '" + name + "'"
            return db.execute(q)

        def digest(x):
            return hashlib.md5(x).hexdigest()
    """.trimIndent() + "\n"

    /**
     * Gives main a token through the system property before each test. The property exists in this
     * JVM only.
     */
    @BeforeTest
    fun token() {
        System.setProperty("JBAI_TOKEN", "test-token")
    }

    @Test
    fun `reviews the last commit of a repository and writes the report to the result file`() {
        val repo = tmp.resolve("repo").createDirectories()
        git(repo, "init", "-q")
        commit(repo, "base", "README.md" to "demo\n")
        commit(repo, "add finder", "app/find.py" to insecure, "app/conf.py" to "PASSWORD = \"hunter22\"\n")

        // The out folder does not exist yet, so the report's parent folder has to be created.
        main(arrayOf("--repo", repo.toString(), "--result", tmp.resolve("out/report.md").toString()))

        val report = tmp.resolve("out/report.md").readText()
        // Each finding is printed as "file: <path relative to the repository>, line: N, rule: R".
        assertContains(report, "file: app/find.py, line: 4, rule: SQL_INJECTION")
        assertContains(report, "file: app/find.py, line: 8, rule: WEAK_HASH")
        assertContains(report, "file: app/conf.py, line: 1, rule: HARDCODED_SECRET")
    }

    @Test
    fun `a last commit that is a clean merge ends with an empty report and an empty SARIF results list`() {
        val repo = tmp.resolve("repo").createDirectories()
        // -b main fixes the branch name, so the later checkout of main works whatever git's
        // default branch is.
        git(repo, "init", "-q", "-b", "main")
        commit(repo, "base", "README.md" to "demo\n")
        git(repo, "checkout", "-q", "-b", "feature")
        commit(repo, "feature", "app/find.py" to insecure)
        git(repo, "checkout", "-q", "main")
        commit(repo, "docs", "docs.md" to "more\n")
        // Both branches moved on, docs on main and feature on feature, so this creates a real
        // merge commit without conflicts. It brings app/find.py into main, yet the expected report
        // counts 0 lines and 0 findings.
        git(repo, "merge", "-q", "--no-edit", "feature")

        main(arrayOf("--sarif", "--repo", repo.toString(), "--result", tmp.resolve("report.md").toString()))

        assertContains(tmp.resolve("report.md").readText(), "(0 line(s) of code): 0 finding(s)")
        // The SARIF file is still written, holding a single run with an empty results list.
        assertEquals(emptyList(), Json.decodeFromString(SarifReport.serializer(), repo.resolve(OUTPUT_SARIF_NAME).readText()).runs.single().results)
    }

    @Test
    fun `reviews a single file and no other`() {
        val dir = tmp.resolve("src").createDirectories()
        // A sibling file with a hardcoded token. It must not appear in the report, which shows the
        // review stays on the given file.
        dir.resolve("other.py").writeText("TOKEN = \"abcdef123\"\n")
        val file = dir.resolve("find.py").also { it.writeText(insecure) }

        main(arrayOf(file.toString(), "--result", tmp.resolve("report.md").toString()))

        val report = tmp.resolve("report.md").readText()
        // For a file argument, the finding shows the path as it was passed, here absolute.
        assertContains(report, "file: $file, line: 4, rule: SQL_INJECTION")
        assertFalse("other.py" in report || "HARDCODED_SECRET" in report, report)
    }

    @Test
    fun `with sarif writes both outputs, keeps confident results and aligns regions with their snippets`() {
        val dir = tmp.resolve("src").createDirectories()
        val file = dir.resolve("find.py").also { it.writeText(insecure) }

        // The file is given as a positional argument together with --sarif, so the SARIF output
        // lands in dir, the file's folder.
        main(arrayOf("--sarif", file.toString(), "--result", tmp.resolve("out/report.md").toString()))

        assertContains(tmp.resolve("out/report.md").readText(), "rule: WEAK_HASH")
        val sarif = Json.decodeFromString(SarifReport.serializer(), dir.resolve(OUTPUT_SARIF_NAME).readText())
        val results = sarif.runs.single().results
        // WEAK_HASH appears in the Markdown report but not in SARIF, which keeps only results with
        // confidence of at least 0.7, as checked next.
        assertEquals(listOf("SQL_INJECTION"), results.map { it.ruleId })
        assertTrue(results.all { (it.properties["confidence"] as StringOrStringList.S).value.toDouble() >= 0.7 })
        val lines = file.readLines()
        // Gathers the region of every code-flow location. Each region's snippet must occur on the
        // file line that its 1-based startLine points to.
        val regions = results.flatMap { r -> r.codeFlows.flatMap { it.threadFlows.flatMap { t -> t.locations } } }
            .map { it.location.physicalLocation.region }
        assertTrue(regions.isNotEmpty())
        regions.forEach { assertContains(lines[it.startLine - 1], it.snippet.text) }
    }

    @Test
    fun `takes the token from the JBAI_TOKEN environment variable`() {
        val file = tmp.resolve("find.py").also { it.writeText(insecure) }
        // Runs the main class in a fresh JVM on the test class path. There the token can come only
        // from the JBAI_TOKEN environment variable, not from the property set in token().
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "org.jetbrains.agents.workshop.security.SecurityReviewKt", file.toString(), "--result", tmp.resolve("report.md").toString())
            .redirectErrorStream(true).apply { environment()["JBAI_TOKEN"] = "env-token" }.start()
        // Output is read to the end before waitFor so a full pipe cannot stall the child. The
        // merged output then serves as the failure message.
        val out = process.inputStream.bufferedReader().readText()

        assertEquals(0, process.waitFor(), out)
        assertContains(tmp.resolve("report.md").readText(), "rule: SQL_INJECTION")
    }

    @Test
    fun `error paths - no path, a missing path, an unreadable prompt first, an unknown model`() {
        // Calling main with no path at all is expected to throw IllegalStateException.
        assertFailsWith<IllegalStateException> { main(arrayOf()) }

        val result = tmp.resolve("report.md")
        // A path that does not exist makes main return normally without writing any report.
        main(arrayOf(tmp.resolve("missing").toString(), "--result", result.toString()))
        assertFalse(result.exists())

        // No path is given here either, yet the error concerns the prompt, so the prompt file is
        // read before the path is checked.
        val prompt = assertFailsWith<IllegalArgumentException> { main(arrayOf("--prompt", tmp.resolve("none.md").toString())) }
        assertContains(prompt.message!!, "Cannot read prompt file")

        // An unknown model id fails with IllegalArgumentException even when the path exists.
        assertFailsWith<IllegalArgumentException> { main(arrayOf(tmp.toString(), "--model", "no-such-model")) }
    }

    @Test
    fun `command line options and the prompt and model they choose`() {
        val custom = tmp.resolve("p.md").also { it.writeText("Only look at SQL.") }
        // The trailing bare argument repo fills the first CliArgs field, and the options fill the
        // rest in the order shown.
        assertEquals(
            CliArgs("repo", custom.toString(), true, "r.md", "openai-gpt-4o", 0.3),
            parseArgs(arrayOf("--prompt", custom.toString(), "--sarif", "--result", "r.md", "--model", "openai-gpt-4o", "--temperature", "0.3", "repo")),
        )
        // An unknown option such as --verbose is rejected.
        assertFailsWith<IllegalArgumentException> { parseArgs(arrayOf("--repo", "x", "--verbose")) }

        // A custom prompt file is used verbatim, even when SARIF output is requested.
        assertEquals("Only look at SQL.", resolveSystemPrompt(custom.toString(), shouldProduceSarif = true))
        val plain = resolveSystemPrompt(null, shouldProduceSarif = false)
        assertContains(plain, "report_analysis_results")
        // Without a prompt file, the SARIF prompt is the plain prompt with more text appended.
        assertTrue(resolveSystemPrompt(null, shouldProduceSarif = true).let { it.startsWith(plain) && it.length > plain.length })
        // With no model given, the default id is openai-gpt-4o.
        assertEquals("openai-gpt-4o", resolveModel(null).id)
    }
}
