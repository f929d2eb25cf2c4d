/*
 * Tests the composio file tools on a temporary tree of four one-character files: build/Out.kt,
 * docs/readme.md, src/Main.kt and src/util/Helper.kt. Tools are run by decoding JSON arguments the
 * way an agent would. The checks cover regex matching on the full relative path, include and
 * exclude prefixes, depth limits and case folding. They also check the tree at depth 0, creating a
 * file, refusing paths outside the root, and listing the working directory with and without an
 * open file.
 */
package ai.grazie.code.agents.tools.registry

import ai.grazie.code.agents.tools.registry.tools.composio.CreateFileTool
import ai.grazie.code.agents.tools.registry.tools.composio.FileTreeProvider
import ai.grazie.code.agents.tools.registry.tools.composio.FindFileTool
import ai.grazie.code.agents.tools.registry.tools.composio.ListFilesTool
import ai.koog.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ComposioFileToolsTest {
    @TempDir
    lateinit var root: Path

    private val fs = JVMFileSystemProvider.ReadWrite

    /**
     * Each test gets a fresh TempDir, so the tree is written anew every time.
     */
    @BeforeTest
    fun files() {
        listOf("build/Out.kt", "docs/readme.md", "src/Main.kt", "src/util/Helper.kt").forEach {
            root.resolve(it).createParentDirectories().writeText("x")
        }
    }

    /**
     * Builds a FindFileTool rooted at root, with an editor whose working directory is root, and
     * returns the matched relative paths.
     */
    private fun find(args: String) =
        FindFileTool(root, fs, TestEditor(root), FileTreeProvider(root, fs)).call(args).matchingFiles

    @Test
    fun `find file matches the whole relative path within include and exclude prefixes`() {
        // The pattern must match the whole relative path. ".*\\.kt", which decodes from JSON to
        // the regex .*\.kt, finds all three Kotlin files in sorted order, while "Main" alone
        // matches none.
        assertEquals(listOf("build/Out.kt", "src/Main.kt", "src/util/Helper.kt"), find("""{"pattern": ".*\\.kt"}"""))
        assertEquals(emptyList(), find("""{"pattern": "Main"}"""))
        // Include keeps only paths under src and exclude then drops src/util, which leaves
        // src/Main.kt.
        assertEquals(listOf("src/Main.kt"), find("""{"pattern": ".*\\.kt", "include": ["src"], "exclude": ["src/util"]}"""))
    }

    @Test
    fun `find file stops at the depth and emits folders there`() {
        // Depth 1 yields the top-level folders themselves. Depth 2 reaches build/Out.kt and
        // src/Main.kt but not src/util/Helper.kt, which sits one level deeper.
        assertEquals(listOf("build", "docs", "src"), find("""{"pattern": ".*", "depth": 1}"""))
        assertEquals(listOf("build/Out.kt", "src/Main.kt"), find("""{"pattern": ".*\\.kt", "depth": 2}"""))
    }

    @Test
    fun `find file ignores case only when asked`() {
        assertEquals(emptyList(), find("""{"pattern": "src/main\\.kt"}"""))
        // The first assert shows matching is case-sensitive by default. With caseSensitive false,
        // "SRC" works both as the pattern prefix and as the include prefix for src.
        assertEquals(listOf("src/Main.kt"), find("""{"pattern": "SRC/main\\.kt", "caseSensitive": false, "include": ["SRC"]}"""))
        assertEquals(listOf("docs/readme.md"), find("""{"pattern": "\\S*\\.MD", "caseSensitive": false}"""))
    }

    @Test
    fun `file tree at depth 0 gives only the start path`() = runBlocking {
        // At depth 0 the tree flow holds a single pair: an empty relative path with root itself.
        assertEquals(listOf("" to root), FileTreeProvider(root, fs).getTree(root, 0).toList())
    }

    @Test
    fun `create file creates it under the root`() {
        val result = CreateFileTool(root, fs, TestEditor(root)).call("""{"path": "new/a.txt"}""")

        assertTrue(root.resolve("new/a.txt").exists())
        // The file must exist on disk, and the result's path must be the absolute string of the
        // new file.
        assertEquals("" to root.resolve("new/a.txt").toString(), result.createdAt to result.path)
    }

    @Test
    fun `create file refuses paths that leave the root`() {
        val tool = CreateFileTool(root, fs, TestEditor(root))
        // Both a path that climbs out with .. and an absolute path, even one under root, must give
        // an error and no path. Neither may create a file.
        listOf("../x", root.resolve("x").toString()).forEach {
            val result = tool.call("""{"path": "$it"}""")
            assertNotNull(result.error)
            assertEquals(null, result.path)
        }
        assertFalse(root.resolve("x").exists() || root.resolve("../x").exists())
    }

    @Test
    fun `list files lists the working directory, with or without an open file`() {
        // With the working directory at src and docs/readme.md open, the listing shows src
        // relative to root and its entries typed as file or dir; the open file does not change it.
        // Without an open file and with root as the working directory, the top-level folders are
        // listed.
        val result = ListFilesTool(root, fs, TestEditor(root.resolve("src"), root.resolve("docs/readme.md"))).call("{}")
        assertEquals("src" to listOf("src/Main.kt" to "file", "src/util" to "dir"), result.cwd to result.files)

        assertEquals(listOf("build", "docs", "src"), ListFilesTool(root, fs, TestEditor(root)).call("{}").files.map { it.first })
    }
}
