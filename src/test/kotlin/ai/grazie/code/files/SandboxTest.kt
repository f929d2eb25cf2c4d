/*
 * Tests FileSystemIgnoreSandbox over a workspace root ws inside a temporary folder, with
 * root-level .gitignore and .aiignore given as the ignore files. It checks that patterns and
 * negations hide or show files, a folder rule hides its whole subtree, .git and ignore files stay
 * hidden, and paths outside the root cannot be seen.
 */
package ai.grazie.code.files

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.sandbox.standard.FileSystemIgnoreSandbox
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SandboxTest {
    @TempDir
    lateinit var dir: Path

    private val root: Path get() = dir.resolve("ws")

    /**
     * Builds a new sandbox on every call, and each test writes its files before calling it.
     */
    private fun sandbox(): FileSystemProvider.ReadOnly<Path> = runBlocking {
        FileSystemIgnoreSandbox.sandbox(
            root, listOf(root.resolve(".gitignore"), root.resolve(".aiignore")),
            JVMFileSystemProvider.ReadOnly, WorkspaceProvider { root },
        )
    }

    private fun FileSystemProvider.ReadOnly<Path>.sees(path: String) = runBlocking { exists(root.resolve(path)) }

    @Test
    fun `ignore rules hide files, and a folder rule hides its subtree`() {
        // "*.log" hides app.log and "build/" hides build with everything in it. In sub/.aiignore,
        // "!debug.log" shows sub/debug.log again and "secret.kt" hides only sub/secret.kt, not the
        // root one.
        root.files(
            ".gitignore" to "*.log\nbuild/\n", "app.log" to "", "app.kt" to "", "build/keep.kt" to "",
            "sub/.aiignore" to "!debug.log\nsecret.kt\n", "sub/debug.log" to "", "sub/secret.kt" to "", "secret.kt" to "",
        )
        val fs = sandbox()

        assertTrue(fs.sees("app.kt") && fs.sees("secret.kt") && fs.sees("sub/debug.log"))
        assertFalse(fs.sees("app.log") || fs.sees("build") || fs.sees("build/keep.kt") || fs.sees("sub/secret.kt"))
    }

    @Test
    fun `git folder and ignore files are hidden`() {
        root.files(".git/config" to "", ".aiignore" to "", "a.kt" to "")
        val fs = sandbox()

        // Listing the root gives only a.kt, because .git and .aiignore are dropped.
        assertEquals(listOf(root.resolve("a.kt")), runBlocking { fs.list(root) })
        assertFalse(fs.sees(".git"))
    }

    @Test
    fun `paths outside the root are hidden`() {
        root.files("in.kt" to "")
        dir.files("out.kt" to "")

        assertFalse(runBlocking { sandbox().exists(dir.resolve("out.kt")) })
    }
}
