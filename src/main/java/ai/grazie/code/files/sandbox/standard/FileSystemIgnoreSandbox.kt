/*
 * Wraps a file system so that it exposes only paths that pass three checks in order: the
 * ignore-root filter, the rules from the ignore files, and the default-ignored names. Both
 * overloads build the same combined filter and return the provider filtered by it; the read-write
 * overload keeps write access on the result. The ignore rules are built by a suspending call, so
 * sandboxing must run in a coroutine.
 */
package ai.grazie.code.files.sandbox.standard

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.ignore.DotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter
import ai.koog.rag.base.files.filter.PathFilters
import ai.koog.rag.base.files.filter.TraversalFilter

public object FileSystemIgnoreSandbox {
    /**
     * This list includes the AI ignore file names, so the sandboxed view hides those files as
     * well.
     */
    private val defaultIgnores: List<String> = listOf(
        ".git",
        ".gitattributes"
    ) + DotIgnoreFilter.ALL_AI_IGNORE_FILE_NAMES

    public suspend fun <Path> sandbox(
        dotIgnoreRoot: Path,
        ignoreFiles: List<Path>,
        fs: FileSystemProvider.ReadOnly<Path>,
        workspaceProvider: WorkspaceProvider<Path>
    ): FileSystemProvider.ReadOnly<Path> {
        val filter = PathFilters.byRoot(dotIgnoreRoot)
            .and(ignoreFilter(workspaceProvider, fs, ignoreFiles))
            .and(defaultIgnoresFilter())
        return fs.filter(filter)
    }

    public suspend fun <Path> sandbox(
        dotIgnoreRoot: Path,
        ignoreFiles: List<Path>,
        fs: FileSystemProvider.ReadWrite<Path>,
        workspaceProvider: WorkspaceProvider<Path>
    ): FileSystemProvider.ReadWrite<Path> {
        val filter = PathFilters.byRoot(dotIgnoreRoot)
            .and(ignoreFilter(workspaceProvider, fs, ignoreFiles))
            .and(defaultIgnoresFilter())
        return fs.filter(filter)
    }

    private suspend fun <Path> ignoreFilter(
        workspaceProvider: WorkspaceProvider<Path>,
        fs: FileSystemProvider.ReadOnly<Path>,
        ignoreFiles: List<Path>,
    ): TraversalFilter<Path> {
        // Only the names of the ignore files are passed, not their full paths, and fs is handed
        // over alongside them.
        return DotIgnoreFilter(workspaceProvider, fs, ignoreFiles.map { fs.name(it) }).toTraversalFilter()
    }

    // Hides entries whose name is one of the default ignores
    private fun <Path> defaultIgnoresFilter(): TraversalFilter<Path> {
        // Uses exact string comparison against the list, not patterns.
        return TraversalFilter { path, fs -> fs.name(path) !in defaultIgnores }
    }
}
