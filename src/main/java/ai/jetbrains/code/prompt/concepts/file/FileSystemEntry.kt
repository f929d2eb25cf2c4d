/*
 * Models files and folders as serializable values that tools can show, using sealed interfaces
 * whose @SerialName tags name each variant in the JSON. A File carries its content type, a hidden
 * flag, a list of sizes and one of three content forms: the whole text, line-ranged snippets, or
 * nothing. The companion factories fill these fields from a FileSystemProvider.ReadOnly. The outer
 * `of` reads metadata first and returns null when it is missing; otherwise it builds a File
 * without content or a Folder without entries.
 */
package ai.jetbrains.code.prompt.concepts.file

import ai.grazie.code.files.model.DocumentProvider
import ai.koog.rag.base.files.FileMetadata
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file or folder as the tools show it; [path] is the absolute path string.
 */
@Serializable
public sealed interface FileSystemEntry {
    public val path: String
    public val hidden: Boolean

    @Serializable
    @SerialName("file")
    public data class File(
        override val path: String,
        val contentType: FileMetadata.FileContentType,
        override val hidden: Boolean,
        val size: List<Size>,
        val content: Content,
    ) : FileSystemEntry {
        /**
         * Size is a list so that one file can show its byte count and, when its text is at hand,
         * its line count as well.
         */
        @Serializable
        public sealed interface Size {
            public fun display(): String

            @Serializable
            @SerialName("bytes")
            public data class Bytes(val bytes: Long) : Size {
                override fun display(): String = "$bytes bytes"
            }

            @Serializable
            @SerialName("lines")
            public data class Lines(val lines: Int) : Size {
                override fun display(): String = "$lines lines"
            }
        }

        @Serializable
        public sealed interface Content {
            @Serializable
            @SerialName("text")
            public data class Text(val text: String) : Content

            @Serializable
            @SerialName("excerpt")
            public data class Excerpt(val snippets: List<Snippet>) : Content {
                /**
                 * A piece of the file's text; [range] says which lines of the file it holds.
                 */
                @Serializable
                public data class Snippet(val text: String, val range: DocumentProvider.DocumentRange)
            }

            @Serializable
            @SerialName("none")
            public data object None : Content
        }

        public companion object {
            /**
             * The size lists lines only when the whole text is at hand.
             */
            public suspend fun <Path> of(path: Path, content: Content, fs: FileSystemProvider.ReadOnly<Path>): File {
                // Lines are the newlines plus one for an unterminated last line: "a\nb" gives
                // 1+1=2, "a\nb\n" gives 2+0=2 and "" gives 0. Any content other than Text gives
                // null, and listOfNotNull then drops it.
                val lines = (content as? Content.Text)?.text?.let { text ->
                    Size.Lines(text.count { it == '\n' } + if (text.isEmpty() || text.endsWith('\n')) 0 else 1)
                }
                // The path is queried four times on fs. The hidden flag falls back to false when
                // the provider has no metadata for the path.
                return File(
                    path = fs.toAbsolutePathString(path),
                    contentType = fs.getFileContentType(path),
                    hidden = fs.metadata(path)?.hidden ?: false,
                    size = listOfNotNull(Size.Bytes(fs.size(path)), lines),
                    content = content,
                )
            }
        }
    }

    /**
     * A null entries list is not rendered at all, while an empty list still reaches the Markdown
     * renderer's bulleted block.
     */
    @Serializable
    @SerialName("folder")
    public data class Folder(
        override val path: String,
        override val hidden: Boolean,
        val entries: List<FileSystemEntry>? = null,
    ) : FileSystemEntry

    public companion object {
        /**
         * Returns null when nothing exists at [path]. A file comes without content and a folder
         * without its entries.
         */
        public suspend fun <Path> of(path: Path, fs: FileSystemProvider.ReadOnly<Path>): FileSystemEntry? {
            // A missing metadata record is treated as nothing at the path, so the method returns
            // before making any other provider call.
            val metadata = fs.metadata(path) ?: return null
            return when (metadata.type) {
                // File.of reads the metadata again for the hidden flag and the size list; it gets
                // Bytes only, because None holds no text.
                FileMetadata.FileType.File -> File.of(path, File.Content.None, fs)
                FileMetadata.FileType.Directory -> Folder(fs.toAbsolutePathString(path), metadata.hidden)
            }
        }
    }
}
