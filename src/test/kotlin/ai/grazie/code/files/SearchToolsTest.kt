/*
 * Exercises the agent-facing search tools end to end. Each test writes files into a temporary
 * folder, builds a tool over the read-only JVM file system provider and its search backend, and
 * runs it through call with JSON arguments, as an agent would. The glob tool is checked for
 * paging. The regex tool is checked for its excerpt text, line range and rendered XML and
 * Markdown. The tokens tool is checked for same-line matching. Two tests expect bad input, an
 * uncompilable pattern or an empty token list, to end in an exception.
 */
package ai.grazie.code.files

import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.grazie.code.files.tool.search.tokens.TokensSearchTool
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.koog.agents.core.tools.ToolException
import ai.koog.rag.base.files.JVMFileSystemProvider
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class SearchToolsTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Read-only provider: none of these tools writes, so every tool in a test shares this one
     * instance.
     */
    private val fs = JVMFileSystemProvider.ReadOnly

    @Test
    fun `glob search pages through matches with skip and limit`() {
        // The expected pages include b.KT, so "*.kt" matches regardless of case here. They also
        // include sub/e.kt, found below the top folder, while d.txt drops out.
        dir.files("a.kt" to "", "b.KT" to "", "c.kt" to "", "d.txt" to "", "sub/e.kt" to "")
        val tool = GlobSearchTool(FilterStructureSearchProvider(fs), fs)
        // Keeps only the last path segment of each entry, so the asserts do not depend on where
        // the temporary folder lives.
        fun page(skip: Int) = tool.call("""{"glob": "*.kt", "path": "$dir", "limit": 2, "skip": $skip}""")
            .entries.map { it.path.substringAfterLast('/') }

        // The four matches come in the order a.kt, b.KT, c.kt, e.kt. Skip 0 returns the first two
        // and skip 2 the next two. Skip 4 runs past the end and yields an empty page rather than
        // failing.
        assertEquals(listOf("a.kt", "b.KT"), page(0))
        assertEquals(listOf("c.kt", "e.kt"), page(2))
        assertEquals(emptyList(), page(4))
    }

    @Test
    fun `regex search returns excerpts around the matches`() {
        // The regex is lowercase but the file holds PASSWORD, so the single expected hit shows
        // matching ignores case. other.conf has no match and must not be listed.
        dir.files("app.conf" to "a\nb\nc\nPASSWORD = hunter2\nd\ne\nf\n", "other.conf" to "nothing here\n")
        val result = RegexSearchTool(FsRegexContentSearch(fs), fs)
            .call("""{"path": "$dir", "regex": "password\\s*=\\s*\\w+"}""")

        val file = result.entries.single()
        assertEquals(dir.resolve("app.conf").toString(), file.path)
        val snippet = (file.content as FileSystemEntry.File.Content.Excerpt).snippets.single()
        assertEquals("b\nc\nPASSWORD = hunter2\nd\ne", snippet.text)
        assertEquals(2 to 6, snippet.range.start.line to snippet.range.end.line)
        assertContains(result.toXML(), "<snippet start_line=\"2\" end_line=\"6\">")
        // toString gives the Markdown rendering, which carries a pattern heading.
        assertContains(result.toString(), "**Pattern request:**")
    }

    @Test
    fun `regex search fails on an invalid pattern`() {
        // "(unclosed" cannot compile, and the failure is expected as an IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> {
            RegexSearchTool(FsRegexContentSearch(fs), fs).call("""{"path": "$dir", "regex": "(unclosed"}""")
        }
    }

    @Test
    fun `tokens search finds files holding all tokens on one line`() {
        dir.files(
            "one.txt" to "val apiKey = load(secret)\n", "two.txt" to "apiKey\n\nsecret\n", "three.txt" to "apiKey only\n",
            "mix.txt" to "apiKey\nsecret\napiKey and a long secret\n",
        )
        val tool = TokensSearchTool(FsTokensContentSearch(fs), FilterStructureSearchProvider(fs), fs)
        // The tokens are given as SECRET and apikey while the files hold secret and apiKey, so
        // token matching here ignores case.
        val result = tool.call("""{"tokens": ["SECRET", "apikey"], "path": "$dir"}""")

        // Sorted before comparing, because the order in which files are reported is not what is
        // under test.
        assertEquals(listOf("mix.txt", "one.txt").map { dir.resolve(it).toString() }, result.entries.map { it.path }.sorted())
    }

    @Test
    fun `tokens search fails without tokens`() {
        val tool = TokensSearchTool(FsTokensContentSearch(fs), FilterStructureSearchProvider(fs), fs)
        // An empty token list is refused with ToolException when the tool is called.
        assertFailsWith<ToolException> { tool.call("""{"tokens": [], "path": "$dir"}""") }
    }
}
