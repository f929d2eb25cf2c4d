/*
 * Tests the search backends directly, below the tool layer. Content searches (plain text, regex
 * and tokens) yield one ContentMatch per file with DocumentRange hits. Structure searches (scan
 * and filter) yield matching paths. Each search is a suspend call returning a Flow, so runBlocking
 * is needed twice: once to obtain the flow and again in list to collect it. Every search walks the
 * temporary folder with a filter that accepts all paths, so results depend only on the search
 * itself.
 */
package ai.grazie.code.files

import ai.grazie.code.files.model.DocumentProvider.DocumentRange
import ai.grazie.code.files.model.DocumentProvider.Position
import ai.grazie.code.files.model.filter.GlobPattern
import ai.grazie.code.files.model.filter.glob
import ai.grazie.code.files.model.filter.name
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.scan.FsPlainContentSearch
import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.model.search.structure.scan.ScanStructureSearchProvider
import ai.koog.rag.base.files.JVMFileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals

class SearchesTest {
    @TempDir
    lateinit var dir: Path

    private val fs = JVMFileSystemProvider.ReadOnly
    /**
     * Accepts every path, so traversal prunes nothing.
     */
    private val any = TraversalFilter.any<Path>()

    /**
     * Builds a range on one line. In the expected values, lines are 1-based and columns are
     * 1-based with an exclusive end: "aa" at the start of "aaaa" is columns 1 to 3.
     */
    private fun range(line: Int, from: Int, to: Int) = DocumentRange(Position(line, from), Position(line, to))
    /**
     * Collects a finite flow, blocking the calling thread until it completes.
     */
    private fun <T> Flow<T>.list() = runBlocking { toList() }

    @Test
    fun `plain search finds each text without overlaps, and an empty text once a character`() {
        dir.files("a.txt" to "aaaa\nxAa\n", "b.txt" to "none\n")
        val found = runBlocking { FsPlainContentSearch(fs).searchByText(listOf("aa"), true, dir, any) }.list()

        assertEquals(listOf(ContentMatch(dir.resolve("a.txt"), listOf(range(1, 1, 3), range(1, 3, 5), range(2, 2, 4)))), found)
        // An empty text searched in b.txt ("none\n", five characters) gives five hits, one per
        // character including the newline. Only the count is checked.
        val empty = runBlocking { FsPlainContentSearch(fs).searchByText(listOf(""), true, dir.resolve("b.txt"), any) }.list()
        assertEquals(5, empty.single().matches.size)
    }

    @Test
    fun `regex search reports match positions per file`() {
        // "val key" spans columns 1 to 8 and "val k2" spans columns 1 to 7. b.kt is absent because
        // a file without hits produces no ContentMatch.
        dir.files("a/x.kt" to "val key = 1\nval k2 = 2\n", "b.kt" to "fun f() = 0\n")
        val found = runBlocking { FsRegexContentSearch(fs).searchByRegex(Regex("val \\w+"), dir, any) }.list()

        assertEquals(listOf(ContentMatch(dir.resolve("a/x.kt"), listOf(range(1, 1, 8), range(2, 1, 7)))), found)
    }

    @Test
    fun `tokens search picks the range holding every token on the fewest lines, then the shortest`() {
        dir.files("a.txt" to "foo bar\nbar baz FOO\n", "b.txt" to "foo only\n")
        val found = runBlocking { FsTokensContentSearch(fs).searchByTokens(listOf("foo", "baz", " "), true, dir, any) }.list()

        assertEquals(listOf(ContentMatch(dir.resolve("a.txt"), listOf(range(2, 5, 12)))), found)
    }

    @Test
    fun `scan search lets a matching folder stand for its subtree`() {
        // The predicate accepts names starting with "a". The folder api is reported as itself,
        // along with app.kt and lib/api.kt. lib/api.kt is reached by descending into lib, which
        // does not match. api/inner.txt and lib/x.txt are not listed.
        dir.files("app.kt" to "", "lib/api.kt" to "", "api/inner.txt" to "", "lib/x.txt" to "")
        val found = runBlocking {
            ScanStructureSearchProvider(fs).search({ fs.name(it).startsWith("a") }, dir, any)
        }.map { dir.relativize(it.path).toString() }.list()

        assertEquals(listOf("api", "app.kt", "lib/api.kt"), found)
    }

    @Test
    fun `filter search finds the paths a glob accepts`() {
        dir.files("A.kt" to "", "src/main/B.kt" to "", "src/C.java" to "")
        // The glob is applied to the file name only, case-sensitively. A.kt and B.kt match *.kt at
        // any depth and C.java matches C.*, while the folders src and main match neither
        // alternative.
        val glob = name<Path>(GlobPattern.compile("{*.kt,C.*}", caseSensitive = true).glob())
        val found = runBlocking { FilterStructureSearchProvider(fs).search(glob, dir, any) }
            .map { dir.relativize(it.path).toString() }.list()

        assertEquals(listOf("A.kt", "src/C.java", "src/main/B.kt"), found)
    }
}
