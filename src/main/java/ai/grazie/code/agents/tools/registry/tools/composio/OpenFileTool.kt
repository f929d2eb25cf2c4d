/*
 * Opens a file in the editor for a tool call, kept inside the root directory. Before the editor
 * manager opens the file, the path is checked twice: by its text, and by relativizing the joined
 * path against the root. Success and failure both return a Result carrying the editor's working
 * directory relative to the root. Any exception becomes an error message and stack trace instead
 * of propagating.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.rag.base.files.FileSystemProvider

private class OpenFileTool<Path>(
    private val root: Path,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val editorManager: EditorManager<Path>,
): ComposioTools.FileTools.OpenFile() {
    override suspend fun execute(args: Args): Result {
        return try {
            val filePath = fs.joinPath(root, args.filePath)
            require(!leavesRoot(args.filePath) && fs.relativize(root, filePath) != null) {
                "Path is outside of the working directory: ${args.filePath}"
            }
            val content = editorManager.openFile(
                filePath,
                args.lineNumber
            )

            return Result(
                currentWorkingDir = fs.relativize(
                    root,
                    editorManager.getCurrentWorkingDir()
                )!!,
                currentLine = args.lineNumber,
                editorContent = content
            )
        } catch (e: Exception) {
            Result(
                currentWorkingDir = fs.relativize(
                    root,
                    editorManager.getCurrentWorkingDir()
                )!!,
                errorMessage = e.message ?: "Unknown error",
                exceptionTrace = e.stackTraceToString()
            )
        }
    }

    /**
     * Tracks directory depth across segments split on either slash. For example, "a/../../b" goes
     * to depth 1, then 0, then -1, and returns true at the second "..". Empty and "." segments
     * leave the depth unchanged.
     */
    private fun leavesRoot(relativePath: String): Boolean {
        var depth = 0
        for (segment in relativePath.split('/', '\\')) {
            when (segment) {
                "", "." -> {}
                ".." -> if (--depth < 0) return true
                else -> depth++
            }
        }
        return false
    }
}
