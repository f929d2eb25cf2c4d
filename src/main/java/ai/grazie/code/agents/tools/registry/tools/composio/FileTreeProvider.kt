/*
 * Walks a file tree depth-first and streams each leaf lazily in a cold flow, as its root-relative
 * string paired with the path itself.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.grazie.code.files.model.isDirectory
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

internal class FileTreeProvider<Path>(val root: Path, val fs: FileSystemProvider.ReadOnly<Path>) {
    fun getTree(path: Path, maxDepth: Int? = null): Flow<Pair<String, Path>> {
        return flow {
            collectFilesRecursively(maxDepth, this, path, 0)
        }
    }

    private suspend fun collectFilesRecursively(
        maxDepth: Int?,
        flow: FlowCollector<Pair<String, Path>>,
        path: Path,
        depth: Int
    ) {
        // Files and directories at the depth limit are emitted as leaves
        if (!fs.isDirectory(path) || maxDepth != null && depth >= maxDepth) {
            // Leaves that cannot be made relative to root are dropped without being emitted.
            val relativePath = fs.relativize(root, path) ?: return
            flow.emit(relativePath to path)
            return
        }

        val items = fs.list(path)
        for (item in items) {
            // Children sit one level deeper, so maxDepth 1 emits the start directory's entries
            // without listing them; directories above the limit are never emitted themselves.
            collectFilesRecursively(maxDepth, flow, item, depth + 1)
        }
    }
}
