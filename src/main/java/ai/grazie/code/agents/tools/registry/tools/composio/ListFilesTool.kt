/*
 * Lists the entries of the editor's current working directory, giving that directory and each
 * entry as paths relative to root, each entry tagged "dir" or "file". Any exception becomes an
 * error result instead.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.grazie.code.files.model.isDirectory
import ai.koog.rag.base.files.FileSystemProvider

internal class ListFilesTool<Path>(private val root: Path, private val fs: FileSystemProvider.ReadOnly<Path>, private val editorManager: EditorManager<Path>) : ComposioTools.FileTools.ListFiles()  {
    override suspend fun execute(args: Args): Result = try {
        // The working directory is listed, whichever file is open in the editor.
        val cwd = editorManager.getCurrentWorkingDir()
        Result(
            cwd = fs.relativize(root, cwd)!!,
            files = fs.list(cwd).mapNotNull { p ->
                val path = fs.relativize(root, p)
                val type = if (fs.isDirectory(p)) "dir" else "file"
                // Entries for which relativize returns null are dropped by mapNotNull.
                path?.let { it to type }
            },
        )
    } catch (e: Exception) {
        // The error result still reports cwd, so the caller sees which directory failed.
        Result(
            cwd = fs.relativize(root, editorManager.getCurrentWorkingDir())!!,
            error = e.message ?: "Unknown error",
        )
    }
}
