package ai.grazie.code.files.model

import kotlinx.serialization.Serializable

/**
 * Places in a document's text. Lines and columns count from one; a range's end is exclusive.
 */
public interface DocumentProvider {
    @Serializable
    public data class Position(val line: Int, val column: Int)

    @Serializable
    public data class DocumentRange(val start: Position, val end: Position) {
        /**
         * Compares lines only, so a range ending at column 1 of the next line counts as multiline.
         */
        public fun isMultiline(): Boolean = start.line != end.line
    }
}

public object Documents {
    /**
     * The position of [offset] in [text]; the text's length gives the position after its end.
     */
    public fun toPosition(offset: Int, text: CharSequence): DocumentProvider.Position {
        val lineStart = text.lastIndexOf('\n', offset - 1) + 1
        val line = (0 until lineStart).count { text[it] == '\n' } + 1
        return DocumentProvider.Position(line, offset - lineStart + 1)
    }
}
