/*
 * Declares three ways to search file text under a path: by plain strings, by a regex, and by
 * tokens. Each streams one ContentMatch per matching file as a Flow, and takes a TraversalFilter
 * that limits which paths are visited.
 */
package ai.grazie.code.files.model.search.content

import ai.grazie.code.files.model.DocumentProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * A file whose text matched, with the ranges that matched.
 */
public data class ContentMatch<Path>(
    val file: Path,
    val matches: List<DocumentProvider.DocumentRange>,
)

public interface PlainContentSearch<Path> {
    public suspend fun searchByText(
        query: Collection<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>>
}

public interface RegexContentSearch<Path> {
    public suspend fun searchByRegex(
        query: Regex,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>>
}

public interface TokensContentSearch<Path> {
    public suspend fun searchByTokens(
        query: List<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>>
}
