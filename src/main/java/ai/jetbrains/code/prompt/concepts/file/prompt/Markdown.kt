/*
 * Renders FileSystemEntry values as Markdown. Each entry gets a line with its path in code and its
 * details in parentheses. A file's text or snippets follow as code blocks, and a folder's entries
 * follow as a bulleted list whose items call entry again, so nested folders recurse.
 */
package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.koog.prompt.markdown.MarkdownContentBuilder

internal fun MarkdownContentBuilder.entry(entry: FileSystemEntry) = when (entry) {
    is FileSystemEntry.File -> file(entry)
    is FileSystemEntry.Folder -> directory(entry)
}

internal fun MarkdownContentBuilder.file(file: FileSystemEntry.File) {
    // Details are the content type's display when it is not null, then "hidden", then each size's
    // display. A visible text file read without content gives "(text, 33 bytes)".
    val details = listOfNotNull(file.contentType.display, if (file.hidden) "hidden" else null) +
        file.size.map { it.display() }
    line { code(file.path).space().text("(${details.joinToString(", ")})") }
    when (val content = file.content) {
        is FileSystemEntry.File.Content.Text -> codeblock(content.text)
        is FileSystemEntry.File.Content.Excerpt -> content.snippets.forEach {
            // The line span comes from the snippet's range, which holds line numbers in the whole
            // file.
            line { text("Lines ${it.range.start.line}-${it.range.end.line}:") }
            codeblock(it.text)
        }

        FileSystemEntry.File.Content.None -> Unit
    }
}

internal fun MarkdownContentBuilder.directory(directory: FileSystemEntry.Folder) {
    line { code(directory.path).space().text(if (directory.hidden) "(folder, hidden)" else "(folder)") }
    directory.entries?.let { entries ->
        bulleted { entries.forEach { item { entry(it) } } }
    }
}
