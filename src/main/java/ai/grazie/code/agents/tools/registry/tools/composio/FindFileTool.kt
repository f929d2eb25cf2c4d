/*
 * Lists the paths under a root whose whole path matches a regex and passes optional include and
 * exclude prefix filters. Paths come from the file tree provider down to the requested depth, are
 * filtered, and are collected into a list. Exceptions are caught and returned as an error result
 * instead of being thrown.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

internal class FindFileTool<Path>(
    private val root: Path,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val editorManager: EditorManager<Path>,
    private val fileTreeProvider: FileTreeProvider<Path>
) : ComposioTools.FileTools.FindFile() {

    override suspend fun execute(args: Args): Result {
        try {
            // When the search ignores case, paths and prefixes are both lowercased, so include
            // "Src" matches "src/a.kt".
            fun updateCase(value: String) = if (!args.caseSensitive) value.lowercase() else value
            val pattern = if (args.caseSensitive) args.pattern.toRegex() else args.pattern.toRegex(RegexOption.IGNORE_CASE)

            val matchingFiles = fileTreeProvider.getTree(root, args.depth)
                .filter { (path, _) ->
                    val caseUpdatedPath = updateCase(path)
                    // A null include list admits every path; otherwise the path must start with at
                    // least one prefix.
                    val includedInSearch = args.include
                        ?.map { updateCase(it) }
                        ?.any { caseUpdatedPath.startsWith(it) }
                        ?: true

                    // A null exclude list removes nothing, and a matching exclude prefix outweighs
                    // any include match.
                    val excludedFromSearch = args.exclude
                        ?.map { updateCase(it) }
                        ?.any { caseUpdatedPath.startsWith(it) }
                        ?: false

                    // The regex must match the whole case-adjusted path, not a substring; with
                    // caseSensitive false it is compiled to ignore case rather than lowercased, so
                    // escapes such as \D keep their meaning.
                    includedInSearch && !excludedFromSearch && pattern.matches(caseUpdatedPath)
                }
                .map { it.first }
                .toList()

            // The root is reported relative to the editor's current working directory.
            return Result(
                root = fs.relativize(root, editorManager.getCurrentWorkingDir())!!,
                matchingFiles = matchingFiles
            )
        } catch (e: Exception) {
            // A null exception message becomes "Unknown error", and the stack trace is returned as
            // text.
            return Result(
                root = fs.relativize(root, editorManager.getCurrentWorkingDir())!!,
                error = e.message ?: "Unknown error",
                stackTrace = e.stackTraceToString()
            )
        }
    }
}
