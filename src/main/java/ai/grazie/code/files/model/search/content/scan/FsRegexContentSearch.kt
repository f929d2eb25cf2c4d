/*
 * Finds regex matches in files under a path: searchByRegex wraps the regex in a per-file matcher
 * and passes it to searchRecursively, with the global and call filters combined. Each file's
 * content is matched under a five-second timeout. The text is read through a wrapper that checks
 * the timeout's coroutine on every access, so a slow pattern can be stopped mid-match.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.RegexContentSearch
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds

class FsRegexContentSearch<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val globalFilter: TraversalFilter<Path> = TraversalFilter.any(),
) : RegexContentSearch<Path> {

    override suspend fun searchByRegex(
        query: Regex,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> {
        // toList runs inside withTimeout because findAll is lazy, so the matching happens while
        // the timeout scope is active. When the timeout expires, the matcher ends with a
        // TimeoutCancellationException.
        val matcher: suspend (String) -> List<DocumentProvider.DocumentRange> = { content ->
            withTimeout(5.seconds) {
                // the wrapper checks for cancellation on each access, so the timeout can stop a long-running match
                query.findAll(CancellableCharSequence(this, content)).map { match ->
                    val range = match.range
                    val startOffset = range.first
                    // IntRange.last is inclusive, so one is added for an exclusive end: a match of
                    // "ab" at offset 3 has range 3..4 and becomes 3 to 5. An empty match gives
                    // equal start and end.
                    val endOffset = range.last + 1

                    DocumentProvider.DocumentRange(
                        Documents.toPosition(startOffset, content),
                        Documents.toPosition(endOffset, content)
                    )
                }.toList()
            }
        }

        return searchRecursively(fs, path, matcher, globalFilter and filter)
    }

    private class CancellableCharSequence(private val scope: CoroutineScope, private val backing: CharSequence) : CharSequence {
        override fun get(index: Int): Char {
            // ensureActive throws CancellationException once the scope is cancelled or timed out,
            // which aborts the regex engine's scan.
            scope.ensureActive()
            return backing[index]
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            scope.ensureActive()
            return backing.subSequence(startIndex, endIndex)
        }

        override val length: Int
            get() {
                scope.ensureActive()
                return backing.length
            }
    }
}
