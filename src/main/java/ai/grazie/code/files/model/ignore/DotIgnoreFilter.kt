package ai.grazie.code.files.model.ignore

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import org.eclipse.jgit.ignore.IgnoreNode
import java.util.concurrent.ConcurrentHashMap

/**
 * Gitignore-style rules from the files named [ignoreFileNames] in a path's folder and its parents
 * up to the workspace root. As in git, a deeper file's rules win, and nothing under an ignored
 * folder can be brought back.
 */
public class DotIgnoreFilter<Path>(
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val ignoreFileNames: List<String>,
) {
    /**
     * Parsed rules are kept per folder for the life of this filter.
     */
    private val rules = ConcurrentHashMap<Path, IgnoreNode>()

    /**
     * Paths outside the workspace root, and the root itself, are never ignored.
     */
    public suspend fun isIgnored(path: Path): Boolean {
        val root = workspaceProvider.root()
        // Parent folders from the path's own folder upward, stopping after the root or at the file
        // system top.
        val folders = generateSequence(fs.parent(path)) { folder -> fs.parent(folder).takeIf { folder != root } }.toList()
        // The walk ends at the root only for paths inside it; the root's own walk starts outside
        // it, so it is never ignored.
        if (folders.lastOrNull() != root) return false
        // Checks the parent folder first, so nothing under an ignored folder can be brought back.
        if (isIgnored(folders.first())) return true
        val isDirectory = fs.isDirectory(path)
        // Nearest folder first; checkIgnored gives null when a folder's rules say nothing, which
        // moves on to the next parent.
        return folders.firstNotNullOfOrNull { folder ->
            val relativePath = fs.relativize(folder, path)!!.replace('\\', '/')
            rules(folder).checkIgnored(relativePath, isDirectory)
        } ?: false
    }

    /**
     * Each folder's rules are parsed once and then served from the map.
     */
    private suspend fun rules(folder: Path): IgnoreNode = rules.getOrPut(folder) {
        IgnoreNode().apply {
            for (name in ignoreFileNames) {
                val file = fs.joinPath(folder, name)
                // Several rule files in one folder go into one node, in list order.
                if (fs.exists(file)) parse(fs.readBytes(file).inputStream())
            }
        }
    }

    public companion object {
        public val ALL_AI_IGNORE_FILE_NAMES: List<String> = listOf(".aiignore", ".aiexclude", ".cursorignore", ".codeiumignore")
    }
}

public fun <Path> DotIgnoreFilter<Path>.toTraversalFilter(): TraversalFilter<Path> =
    TraversalFilter { path, _ -> !isIgnored(path) }
