/*
 * Creates an empty file at a relative path under root, checking it first by path segments and
 * again by relativizing. It returns the working directory relative to root and the file's absolute
 * path, or an error result on any exception.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.createFile

internal class CreateFileTool<Path>(
    private val root: Path,
    private val fs: FileSystemProvider.ReadWrite<Path>,
    private val editorManager: EditorManager<Path>
) : ComposioTools.FileTools.CreateFile() {

    override suspend fun execute(args: Args): Result {
        return try {
            // Segment check before joining: "a/../b" passes (depth 1, 0, 1), while "../x" fails
            // once depth drops to -1.
            require(isWithinRoot(args.path)) { "Path must be inside the root directory: ${args.path}" }
            val createdFile = fs.joinPath(root, args.path)
            requireNotNull(fs.relativize(root, createdFile)) { "Path must be inside the root directory: ${args.path}" }
            fs.createFile(createdFile)
            Result(
                createdAt = fs.relativize(root, editorManager.getCurrentWorkingDir())!!,
                path = fs.toAbsolutePathString(createdFile)
            )
        } catch (e: Exception) {
            // Also catches failures from require, requireNotNull, createFile and the !! above.
            Result(error = e.message ?: "Unknown error")
        }
    }

    private fun isWithinRoot(path: String): Boolean {
        // Rejects absolute forms: a leading slash or backslash, or a drive prefix such as "C:".
        if (path.startsWith("/") || path.startsWith("\\") || (path.length > 1 && path[1] == ':')) return false
        var depth = 0
        for (segment in path.split('/', '\\')) {
            when (segment) {
                "", "." -> {}
                ".." -> if (--depth < 0) return false
                else -> depth++
            }
        }
        return true
    }
}
