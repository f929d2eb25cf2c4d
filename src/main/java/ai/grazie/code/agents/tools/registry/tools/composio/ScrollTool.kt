/*
 * Scrolls the editor view for a tool call. For a valid direction, the editor manager scrolls by
 * the given lines and scroll id. Its content is returned together with the working directory
 * relative to the root. Exceptions are caught and reported as an error message and stack trace.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.rag.base.files.FileSystemProvider

private class ScrollTool<Path>(
    private val root: Path,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val editorManager: EditorManager<Path>,
): ComposioTools.FileTools.Scroll() {
    override suspend fun execute(args: Args): Result {
        return try {
            // Lowercasing means inputs such as "UP" or "Down" are accepted. Any other value
            // returns an error Result straight from execute, so the editor never scrolls.
            val direction = when (args.direction.lowercase()) {
                "up" -> EditorManager.ScrollDirection.UP
                "down" -> EditorManager.ScrollDirection.DOWN
                else -> return Result(
                    currentWorkingDir = fs.relativize(
                        root,
                        editorManager.getCurrentWorkingDir()
                    )!!,
                    errorMessage = "Unknown direction provided: ${args.direction} (expected: `up` or `down`)"
                )
            }

            return Result(
                currentWorkingDir = fs.relativize(
                    root,
                    editorManager.getCurrentWorkingDir()
                )!!,
                editorContent = editorManager.scroll(
                    direction = direction,
                    lines = args.lines,
                    scrollId = args.scrollId
                )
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
}
