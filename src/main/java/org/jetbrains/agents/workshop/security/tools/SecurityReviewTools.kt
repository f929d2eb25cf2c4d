/*
 * Exposes read-only git queries on one repository as agent tools. Each tool class holds the
 * repository path, and all but the prefix tool pass a fixed git command line through `bash -lc` to
 * the shared `run` helper, which executes it in that directory. `run` hands back a success flag
 * and the captured text. Each git tool returns that text as is on success, or with "ERROR: " in
 * front on failure or timeout. Only the log tool reads an argument, its commit count; the others
 * take an empty argument object.
 */
package org.jetbrains.agents.workshop.security.tools

import ai.koog.agents.core.tools.SimpleTool
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import java.io.File
import java.nio.file.Path
import java.util.concurrent.TimeUnit

object SecurityReviewTools {

    /**
     * Gives the agent an absolute base path so that repository-relative paths it later joins onto
     * it do not depend on the process working directory.
     */
    class RepoPathPrefixTool(private val repoPath: Path) : SimpleTool<RepoPathPrefixTool.Args>() {
        @Serializable
        class Args : Tool.Args

        override val argsSerializer: KSerializer<Args> = Args.serializer()
        override val descriptor: ToolDescriptor = ToolDescriptor(
            name = "repo_path_prefix",
            description = "Returns the absolute path prefix for the repository root. Always call this first and construct absolute file paths by joining this prefix with repository-relative paths."
        )

        override suspend fun doExecute(args: Args): String {
            // A relative `repoPath` is resolved against the working directory, and `normalize`
            // drops `.` and `..` segments, so `repo/./src/..` becomes `<cwd>/repo`.
            return repoPath.toAbsolutePath().normalize().toString()
        }
    }

    /**
     * Returns a pair of a flag and text; the flag is true only when the process ended within the
     * timeout, since the exit status is never read, so a git command that fails quickly returns
     * true with git's own error message as the text.
     */
    private fun run(command: List<String>, workDir: Path): Pair<Boolean, String> {
        // The output goes to a temporary file rather than a pipe, so a command with more output
        // than a pipe buffer holds does not stall.
        val output = try { File.createTempFile("git-tool", ".out") } catch (e: Exception) { return false to (e.message ?: "Unknown error") }
        return try {
            val pb = ProcessBuilder(command)
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(output)
            val p = pb.start()
            // The wait is capped at 45 seconds; when it expires the process is destroyed, and the
            // result is reported as a failure with whatever output was written.
            val ok = p.waitFor(45, TimeUnit.SECONDS)
            // `destroyForcibly` does not wait for the process to end, so the read below returns
            // whatever had been written up to that moment.
            if (!ok) p.destroyForcibly()
            // Stderr is merged into the output.
            val out = output.readText()
            ok to out
        } catch (e: Exception) {
            false to (e.message ?: "Unknown error")
        } finally {
            // Deleting in `finally` removes the temporary file on every path, including when
            // `start` or the read throws.
            output.delete()
        }
    }

    // --- Tool: git last commit diff ---

    class GitLastCommitDiffTool(private val repoPath: Path) : SimpleTool<GitLastCommitDiffTool.Args>() {
        @Serializable
        class Args : Tool.Args

        override val argsSerializer: KSerializer<Args> = Args.serializer()
        override val descriptor: ToolDescriptor = ToolDescriptor(
            name = "git_last_commit_diff",
            description = "Returns the unified diff (patch) for the last commit (HEAD). " +
                    "Internally runs: `git show --format=medium --patch -1`. " +
                    "The tool output is the exact patch text including file headers " +
                    "(---/+++), hunks (@@) and changed lines prefixed with +/-. " +
                    "Use this to review the most recent change."
        )

        override suspend fun doExecute(args: Args): String {
            // Running through `bash -lc` starts a login shell, so the command sees the PATH and
            // environment set by the user's login profile.
            val (ok, out) = run(listOf("bash", "-lc", "git show --format=medium --patch -1"), repoPath)
            return if (ok) out else "ERROR: $out"
        }
    }

    // --- Tool: git status ---

    class GitStatusTool(private val repoPath: Path) : SimpleTool<GitStatusTool.Args>() {
        @Serializable
        class Args : Tool.Args

        override val argsSerializer: KSerializer<Args> = Args.serializer()
        override val descriptor: ToolDescriptor = ToolDescriptor(
            name = "git_status",
            description = "Returns current repository status in porcelain v1 format with branch info. " +
                    "Internally runs: `git status --porcelain=v1 -b`. " +
                    "The output contains exactly what Git prints, suitable for parsing or human reading."
        )

        override suspend fun doExecute(args: Args): String {
            val (ok, out) = run(listOf("bash", "-lc", "git status --porcelain=v1 -b"), repoPath)
            return if (ok) out else "ERROR: $out"
        }
    }

    // --- Tool: git modified files since origin/HEAD ---

    class GitModifiedFilesSinceOriginHeadTool(private val repoPath: Path) : SimpleTool<GitModifiedFilesSinceOriginHeadTool.Args>() {
        @Serializable
        class Args : Tool.Args

        override val argsSerializer: KSerializer<Args> = Args.serializer()
        override val descriptor: ToolDescriptor = ToolDescriptor(
            name = "git_modified_files_since_origin_head",
            description = "Returns a list of files changed between local HEAD and origin/HEAD (symmetric diff). " +
                    "Internally runs: `git diff --name-only origin/HEAD...`. " +
                    "The output is newline-separated relative paths."
        )

        override suspend fun doExecute(args: Args): String {
            // In git, `origin/HEAD...` with no right side diffs the merge base of origin/HEAD and
            // HEAD against HEAD, so it lists the files changed on the local side since the two
            // histories split.
            val (ok, out) = run(listOf("bash", "-lc", "git diff --name-only origin/HEAD..."), repoPath)
            if (!ok) return "ERROR: $out"
            // Trims each line and drops blank ones, so output with no changed files becomes an
            // empty string.
            return out.lines().map { it.trim() }.filter { it.isNotBlank() }.joinToString("\n")
        }
    }

    // --- Tool: get last N commits to origin/HEAD ---

    class GitLastCommitsTool(private val repoPath: Path) : SimpleTool<GitLastCommitsTool.Args>() {
        @Serializable
        data class Args(
            val maxCount: Int = 50
        ) : Tool.Args

        override val argsSerializer: KSerializer<Args> = Args.serializer()
        override val descriptor: ToolDescriptor = ToolDescriptor(
            name = "git_last_commits",
            description = "Returns recent commits relative to origin/HEAD without decorations. " +
                    "Internally runs: `git log --no-decorate --oneline -n <maxCount> origin/HEAD...`. " +
                    "The output is raw text with one commit per line in the format `<short_sha> <subject>`.",
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "maxCount",
                    description = "Maximum number of commits to show (default 50).",
                    type = ToolParameterType.Integer
                )
            )
        )

        override suspend fun doExecute(args: Args): String {
            // A count of zero or below falls back to 50, so 0 or -3 both show 50 commits; the
            // value placed in the shell string is always a positive integer.
            val n = if (args.maxCount > 0) args.maxCount else 50
            // For `git log`, the three-dot form lists commits reachable from either origin/HEAD or
            // HEAD but not from both, so with no local commits the output can still hold
            // upstream-only commits.
            val cmd = "git log --no-decorate --oneline -n $n origin/HEAD..."
            val (ok, out) = run(listOf("bash", "-lc", cmd), repoPath)
            return if (ok) out else "ERROR: $out"
        }
    }
}
