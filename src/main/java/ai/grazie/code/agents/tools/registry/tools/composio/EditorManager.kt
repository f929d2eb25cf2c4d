/*
 * Declares suspending editor operations over a generic path type: opening a file, scrolling by
 * lines, and querying the open file and working directory.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

interface EditorManager<Path> {
    suspend fun openFile(path: Path, lineNumber: Int?): List<String>

    suspend fun scroll(direction: ScrollDirection, lines: Int, scrollId: Int = 0): List<String>

    suspend fun getCurrentlyOpenedFile(): Path?

    suspend fun getCurrentWorkingDir(): Path

    enum class ScrollDirection {
        UP,
        DOWN,
    }
}
