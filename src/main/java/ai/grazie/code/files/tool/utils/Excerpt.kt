package ai.grazie.code.files.tool.utils

import ai.grazie.code.files.model.DocumentProvider.DocumentRange
import ai.grazie.code.files.model.DocumentProvider.Position
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry.File.Content.Excerpt.Snippet

/**
 * The lines of this text that [range] touches, with up to [linesBefore] lines before and
 * [linesAfter] after; the snippet's range keeps their line numbers in this text.
 */
public fun String.excerpt(range: DocumentRange, linesBefore: Int, linesAfter: Int): Snippet {
    // A final line break does not start another line.
    val lines = lines().let { if (it.size > 1 && it.last().isEmpty()) it.dropLast(1) else it }
    val last = minOf(lines.size, range.end.line + linesAfter)
    // The start is clamped to 1..last so the slice never begins past its end, even when the range
    // starts beyond the text.
    val first = (range.start.line - linesBefore).coerceIn(1, last)
    return Snippet(
        text = lines.subList(first - 1, last).joinToString("\n"),
        range = DocumentRange(Position(first, 1), Position(last, lines[last - 1].length + 1)),
    )
}
