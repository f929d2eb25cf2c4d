/*
 * Tests the writing tools against the read-write JVM file system provider in a temporary folder.
 * Each tool is run through the JSON argument path, and the test then checks both the disk and the
 * paths in the returned result. A conflicting or missing path is expected to fail with
 * ToolException.
 */
package ai.grazie.code.files

import ai.grazie.code.files.tool.write.CreateFolderTool
import ai.grazie.code.files.tool.write.DeleteTool
import ai.grazie.code.files.tool.write.MoveTool
import ai.koog.agents.core.tools.ToolException
import ai.koog.rag.base.files.JVMFileSystemProvider
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class WriteToolsTest {
    @TempDir
    lateinit var dir: Path

    private val fs = JVMFileSystemProvider.ReadWrite

    @Test
    fun `create folder makes the missing parents`() {
        val target = dir.resolve("a/b/c")
        // Neither a nor a/b exists beforehand, so success shows the missing parents are created.
        // The result echoes the absolute path and renders XML with a created element.
        val result = CreateFolderTool(fs).call("""{"path": "$target"}""")

        assertTrue(target.isDirectory())
        assertEquals(target.toString(), result.entry.path)
        assertContains(result.toXML(), "<created>")
    }

    @Test
    fun `create folder fails where a file stands`() {
        // A plain file named f occupies the target path, so creating a folder there must fail.
        dir.files("f" to "x")
        assertFailsWith<ToolException> { CreateFolderTool(fs).call("""{"path": "${dir.resolve("f")}"}""") }
    }

    @Test
    fun `delete removes a folder with its contents`() {
        dir.files("gone/x.txt" to "x")
        // gone is not empty, so the delete has to remove its contents too.
        val result = DeleteTool(fs).call("""{"path": "${dir.resolve("gone")}"}""")

        assertFalse(dir.resolve("gone").exists())
        assertEquals(dir.resolve("gone").toString(), result.entry.path)
    }

    @Test
    fun `delete fails on a missing path`() {
        // Deleting a path that does not exist fails instead of passing silently.
        assertFailsWith<ToolException> { DeleteTool(fs).call("""{"path": "${dir.resolve("missing")}"}""") }
    }

    @Test
    fun `move relocates a file`() {
        dir.files("old.txt" to "content")
        val target = dir.resolve("new/name.txt")
        // The folder new does not exist yet, so the move has to create it. The arguments use
        // snake_case keys, and the result reports both absolute paths.
        val result = MoveTool(fs).call("""{"source_path": "${dir.resolve("old.txt")}", "target_path": "$target"}""")

        assertFalse(dir.resolve("old.txt").exists())
        assertEquals("content", target.readText())
        assertEquals(dir.resolve("old.txt").toString() to target.toString(), result.source.path to result.target.path)
    }
}
