/*
 * Tests the file-reading tools over a temporary folder. It checks which tool names registration
 * yields, the string output of the read and list tools, and what PathExistsTool returns for a
 * present and a missing path.
 */
package ai.grazie.code.files

import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.files.tool.read.PathExistsTool
import ai.koog.agents.core.tools.ToolRegistry
import ai.koog.rag.base.files.JVMFileSystemProvider
import ai.koog.rag.base.files.filter
import ai.koog.rag.base.files.filter.PathFilters
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ReadToolsTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `registered read and list tools return a file's text and a folder's entries`() {
        dir.files("Main.kt" to "fun main() {\n    println(\"hi\")\n}\n", "src/A.kt" to "class A\n")
        // The provider is filtered to dir, so the tools see only paths under it.
        val fs = JVMFileSystemProvider.ReadOnly.filter(PathFilters.byRoot(dir))
        val registry = ToolRegistry { with(FileSystemReadTools) { list(fs); read(fs) } }
        // Registering list and read yields three tools: exists_path comes along with them.
        assertEquals(setOf("list_directory", "read_file", "exists_path"), registry.tools.map { it.name }.toSet())

        val read = registry.getTool("read_file")
        val text = read.encodeResultToStringUnsafe(read.call("""{"path": "${dir.resolve("Main.kt")}"}"""))
        assertContains(text, "fun main() {\n    println(\"hi\")\n}\n")
        // The read result must encode as plain text rather than a JSON object.
        assertFalse(text.trimStart().startsWith("{"))

        val list = registry.getTool("list_directory")
        val listing = list.encodeResultToStringUnsafe(list.call("""{"path": "$dir"}"""))
        // 33 is the byte length of Main.kt: "fun main() {\n" is 13, the println line with its
        // newline is 18, and "}\n" is 2. The listing goes one level deep, so src/A.kt does not
        // appear.
        assertContains(listing, "${dir.resolve("Main.kt")}` (text, 33 bytes)")
        assertContains(listing, "${dir.resolve("src")}` (folder)")
        assertFalse(listing.contains("A.kt"))
    }

    @Test
    fun `exists tool tells a present file from a missing one`() {
        dir.files("a.txt" to "x")
        val tool = PathExistsTool(JVMFileSystemProvider.ReadOnly)

        val present = tool.call("""{"path": "${dir.resolve("a.txt")}"}""")
        assertEquals(dir.resolve("a.txt").toString(), present.entry?.path)
        // A present path encodes as XML that opens with a file element carrying the absolute path.
        assertTrue(present.toXML().startsWith("<file path=\"${dir.resolve("a.txt")}\""))

        val missing = tool.call("""{"path": "${dir.resolve("b.txt")}"}""")
        assertNull(missing.entry)
        assertEquals("Does **not** exist", missing.toString().trim())
    }
}
