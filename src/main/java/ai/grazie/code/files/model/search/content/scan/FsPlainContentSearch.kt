/*
 * Finds literal text matches in files under a path: searchByText builds a per-file matcher that
 * scans the whole content for any of the query strings and hands it to searchRecursively, with the
 * instance's global filter combined with the call's filter. Each match becomes a start/end range
 * built by Documents.toPosition from character offsets.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.PlainContentSearch
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The global filter defaults to accepting any path and is applied on every call on top of the
 * caller's filter.
 */
class FsPlainContentSearch<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val globalFilter: TraversalFilter<Path> = TraversalFilter.any(),
) : PlainContentSearch<Path> {

    override suspend fun searchByText(
        query: Collection<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> {
        // With no query strings nothing can match, so the search returns at once without walking
        // the file system.
        if (query.isEmpty()) return emptyFlow()

        fun searchString(content: String): List<DocumentProvider.DocumentRange> {
            var from = 0

            return buildList {
                while (from < content.length) {
                    // Takes the earliest occurrence of any query string at or after from, using
                    // the given case sensitivity; a null result ends the scan.
                    val (entryIndex, entry) = content.findAnyOf(
                        strings = query,
                        startIndex = from,
                        ignoreCase = ignoreCase
                    ) ?: break

                    if (entryIndex == -1) break // none of the strings found

                    // This is an exclusive end offset: "ab" found at offset 5 gives the range 5 to
                    // 7.
                    val endIndex = entryIndex + entry.length

                    val range = DocumentProvider.DocumentRange(
                        Documents.toPosition(entryIndex, content),
                        Documents.toPosition(endIndex, content)
                    )

                    add(range)
                    // Resuming at the end of the match keeps matches non-overlapping: with "aa" in
                    // "aaaa" the ranges are 0..2 and 2..4. An empty text's match moves on one
                    // character, so the search still ends.
                    from = maxOf(endIndex, entryIndex + 1)
                }
            }
        }

        return searchRecursively(fs, path, ::searchString, globalFilter and filter)
    }
}
