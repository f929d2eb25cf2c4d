/*
 * Finds files whose content contains a set of tokens: searchByTokens normalises the query into
 * distinct non-blank tokens and builds a matcher that reports at most one range per file from
 * findMinPossibleRange. It passes that matcher to searchRecursively with the global and call
 * filters combined.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.TokensContentSearch
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class FsTokensContentSearch<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val globalFilter: TraversalFilter<Path> = TraversalFilter.any(),
    private val ignoreCase: Boolean = true,
) : TokensContentSearch<Path> {

    override suspend fun searchByTokens(
        query: List<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> {
        if (query.isEmpty()) return emptyFlow()

        // ignoreCase here is the method parameter, which shadows the constructor property. For
        // example, with ignoreCase, ["Foo", "foo", " "] becomes {"foo"}; if every entry is blank,
        // the set is empty and no search runs.
        val tokens: Set<String> = query
            .filter { !it.isBlank() }
            .map { if (ignoreCase) it.lowercase() else it }
            .toSet() // de-duplicated
            .takeIf { it.isNotEmpty() } ?: return emptyFlow()

        // listOfNotNull turns a null result into an empty list, so a file without a range yields
        // no match.
        val onContent = { content: String ->
            listOfNotNull(
                findMinPossibleRange(content, tokens, ignoreCase)
            )
        }

        return searchRecursively(fs, path, onContent, globalFilter and filter)
    }
}
