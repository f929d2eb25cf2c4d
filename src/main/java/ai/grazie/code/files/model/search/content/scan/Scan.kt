package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.koog.rag.base.files.FileMetadata
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import ai.koog.rag.base.files.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Walks [path] and the files under it that pass [filter] (a folder that fails is not entered),
 * runs [matcher] on the text of each text file and emits the files that have ranges.
 */
internal fun <Path> searchRecursively(
    fs: FileSystemProvider.ReadOnly<Path>,
    path: Path,
    matcher: suspend (String) -> List<DocumentProvider.DocumentRange>,
    filter: TraversalFilter<Path>,
): Flow<ContentMatch<Path>> = flow {
    // The filter applies to path itself too, so a rejected start path yields nothing.
    if (!filter.show(path, fs)) return@flow
    when (fs.metadata(path)?.type) {
        // Children are searched in list order, each subtree emitted before the next.
        FileMetadata.FileType.Directory -> fs.list(path).forEach { emitAll(searchRecursively(fs, it, matcher, filter)) }
        // Only text files are read; files of other content types are skipped.
        FileMetadata.FileType.File -> if (fs.getFileContentType(path) == FileMetadata.FileContentType.Text) {
            val matches = matcher(fs.readText(path))
            if (matches.isNotEmpty()) emit(ContentMatch(path, matches))
        }

        // A path with no metadata is skipped.
        null -> Unit
    }
}

/**
 * The range of [content] that holds every token and spans the fewest lines, of those the shortest,
 * or null when a token is missing. The best range starts at some token's occurrence, and from
 * there each token's first later occurrence ends it soonest.
 */
internal fun findMinPossibleRange(
    content: String,
    tokens: Set<String>,
    ignoreCase: Boolean,
): DocumentProvider.DocumentRange? {
    // Ascending start offsets per token, overlaps included: "aa" in "aaa" occurs at 0 and 1.
    val occurrences = tokens.map { token ->
        generateSequence(content.indexOf(token, 0, ignoreCase).takeIf { it >= 0 }) { previous ->
            content.indexOf(token, previous + 1, ignoreCase).takeIf { it >= 0 }
        }.toList()
    }
    // Counts the newlines inside a range, which is its line span minus one.
    fun lines(range: Pair<Int, Int>) = content.subSequence(range.first, range.second).count { it == '\n' }
    var best: Pair<Int, Int>? = null // start and exclusive end
    // Every occurrence of any token is tried as the range start.
    for (start in occurrences.flatten().sorted()) {
        var end = start
        for ((token, starts) in tokens.zip(occurrences)) {
            // The first occurrence of this token at or after start, taken from the binary search's
            // insertion point.
            val index = starts.binarySearch(start).let { if (it >= 0) it else -it - 1 }
            // If a token has no occurrence at or after this start, no later start has one either,
            // so the search ends here.
            if (index == starts.size) return best?.let { range(content, it) }
            // For "b a b" and tokens a, b: start 0 gives 0 to 3 and start 2 gives 2 to 5; at start
            // 4 no a follows, so 0 to 3 is returned.
            end = maxOf(end, starts[index] + token.length)
        }
        val candidate = start to end
        // Fewer newlines win, then shorter length; on a tie the earlier start stays.
        if (best == null || compareValuesBy(candidate, best, ::lines, { it.second - it.first }) < 0) best = candidate
    }
    return best?.let { range(content, it) }
}

private fun range(content: String, offsets: Pair<Int, Int>) = DocumentProvider.DocumentRange(
    Documents.toPosition(offsets.first, content),
    Documents.toPosition(offsets.second, content),
)
