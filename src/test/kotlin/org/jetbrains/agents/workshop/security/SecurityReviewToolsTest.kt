/*
 * Tests the git tools in SecurityReviewTools against a real clone. An upstream repository with one
 * commit is cloned, two commits are added in the clone and a tracked file is left edited. Each
 * tool's doExecute output is then checked as text. A final commit adds a large file to check that
 * a long diff comes back complete.
 */
package org.jetbrains.agents.workshop.security

import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.jetbrains.agents.workshop.security.tools.SecurityReviewTools
import org.junit.jupiter.api.io.TempDir

class SecurityReviewToolsTest {
    @TempDir
    lateinit var tmp: Path

    @Test
    fun `git tools report a clone's changes since origin HEAD, however long`() = runBlocking {
        val upstream = tmp.resolve("upstream").also { it.toFile().mkdirs() }
        git(upstream, "init", "-q")
        commit(upstream, "base", "README.md" to "base\n")
        // Cloning sets up origin and its HEAD, which the modified-files tool compares against.
        git(tmp, "clone", "-q", upstream.toString(), "work")
        val repo = tmp.resolve("work")
        commit(repo, "add db", "src/Db.kt" to "val q = \"SELECT \" + id\n")
        commit(repo, "add app", "src/App.kt" to "fun main() {}\n")
        repo.resolve("README.md").writeText("changed\n")

        // Only files committed since origin HEAD are listed, App.kt before Db.kt even though Db.kt
        // was committed first. README.md's uncommitted edit is left out.
        assertEquals(
            "src/App.kt\nsrc/Db.kt",
            SecurityReviewTools.GitModifiedFilesSinceOriginHeadTool(repo).doExecute(SecurityReviewTools.GitModifiedFilesSinceOriginHeadTool.Args())
        )
        val commits = SecurityReviewTools.GitLastCommitsTool(repo)
        // Each line holds a commit hash, a space, then the message. A count of 1 gives the newest
        // commit only, and 0 gives both local commits newest first, without the cloned base
        // commit.
        assertEquals(listOf("add app"), commits.doExecute(SecurityReviewTools.GitLastCommitsTool.Args(1)).lines().filter { it.isNotBlank() }.map { it.substringAfter(' ') })
        assertEquals(listOf("add app", "add db"), commits.doExecute(SecurityReviewTools.GitLastCommitsTool.Args(0)).lines().filter { it.isNotBlank() }.map { it.substringAfter(' ') })
        // Status reports the uncommitted README.md edit in short form, with a leading space and M.
        assertContains(SecurityReviewTools.GitStatusTool(repo).doExecute(SecurityReviewTools.GitStatusTool.Args()), " M README.md")
        val diff = SecurityReviewTools.GitLastCommitDiffTool(repo).doExecute(SecurityReviewTools.GitLastCommitDiffTool.Args())
        assertContains(diff, "+++ b/src/App.kt")
        assertContains(diff, "+fun main() {}")

        // More output than a pipe buffer holds
        commit(repo, "add big", "src/Big.kt" to (1..5000).joinToString("") { "val v$it = \"$it\"\n" })
        // Each of the 5000 added lines is roughly 20 bytes. The check for the last line shows the
        // diff was read in full, not cut off.
        val big = SecurityReviewTools.GitLastCommitDiffTool(repo).doExecute(SecurityReviewTools.GitLastCommitDiffTool.Args())
        // The first 200 characters of the diff serve as the failure message.
        assertTrue(big.startsWith("commit ") && "+val v5000 = \"5000\"" in big, big.take(200))
    }
}
