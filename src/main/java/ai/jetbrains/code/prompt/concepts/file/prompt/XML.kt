/*
 * Renders file system entries as nested XML tags for a prompt. A file becomes a file tag whose
 * body is its full text, one snippet tag per excerpt, or nothing, and a folder becomes a folder
 * tag holding its children, rendered by recursing through file and directory.
 */
package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.koog.prompt.xml.XmlContentBuilder

internal fun XmlContentBuilder.entry(entry: FileSystemEntry) = when (entry) {
    is FileSystemEntry.File -> file(entry)
    is FileSystemEntry.Folder -> directory(entry)
}

internal fun XmlContentBuilder.file(file: FileSystemEntry.File) {
    // listOfNotNull drops the hidden pair for visible files, and linkedMapOf keeps the attribute
    // order path, content_type, hidden, size; sizes are joined with ", ", so two size values
    // showing A and B give "A, B".
    tag(
        "file",
        attributes =
            linkedMapOf(
                *listOfNotNull(
                    "path" to file.path,
                    "content_type" to file.contentType.display,
                    if (file.hidden) "hidden" to "true" else null,
                    "size" to file.size.joinToString(", ") { it.display() },
                )
                    .toTypedArray()
            ),
    ) {
        when (val content = file.content) {
            is FileSystemEntry.File.Content.Text -> +content.text
            is FileSystemEntry.File.Content.Excerpt -> content.snippets.forEach {
                // Line bounds are copied from the range's start and end lines without any shift.
                tag(
                    "snippet",
                    attributes =
                        linkedMapOf(
                            "start_line" to it.range.start.line.toString(),
                            "end_line" to it.range.end.line.toString(),
                        ),
                ) {
                    +it.text
                }
            }

            FileSystemEntry.File.Content.None -> Unit
        }
    }
}

internal fun XmlContentBuilder.directory(directory: FileSystemEntry.Folder) {
    tag(
        "folder",
        attributes =
            linkedMapOf(
                *listOfNotNull(
                    "path" to directory.path,
                    if (directory.hidden) "hidden" to "true" else null,
                )
                    .toTypedArray()
            ),
    ) {
        // A null entry list gives an empty folder tag, the same as an empty list.
        directory.entries?.forEach {
            when (it) {
                is FileSystemEntry.File -> file(it)
                is FileSystemEntry.Folder -> directory(it)
            }
        }
    }
}
