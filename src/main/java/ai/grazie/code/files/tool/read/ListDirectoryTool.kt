/*
 * Resolves the absolute path the model gives, checks that it names a folder, and returns that
 * folder with its direct children as FileSystemEntry values. The Result serializes as JSON and
 * renders as Markdown by default, or as XML on request, through the shared directory builder. The
 * descriptor sits in the companion, so it can be read without an instance.
 */
package ai.grazie.code.files.tool.read

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.directory
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.fail
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Read-only tool that lists the files and folders directly inside a folder.
 */
public class ListDirectoryTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ListDirectoryTool.Args, ListDirectoryTool.Result>() {
    @Serializable
    public data class Args(val path: String) : ToolArgs

    @Serializable
    public data class Result(val folder: FileSystemEntry.Folder) : ToolResult.JSONSerializable<Result> {
        override fun getSerializer(): KSerializer<Result> = serializer()

        public fun toXML(): String = xml { directory(folder) }

        public fun toMarkdown(): String = markdown { directory(folder) }

        override fun toStringDefault(): String = toMarkdown()

        /**
         * toString goes through toStringDefault, so both give the Markdown form.
         */
        override fun toString(): String = toStringDefault()
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)
        // Anything that is not a Folder, a null entry for a missing path included, ends in fail,
        // whose message goes back to the model.
        val folder = FileSystemEntry.of(path, fs) as? FileSystemEntry.Folder
            ?: fail("No folder exists at ${args.path}")
        // Replaces the folder's entries with its direct children; a child for which
        // FileSystemEntry.of gives null is dropped, and deeper levels are not listed.
        return Result(folder.copy(entries = fs.list(path).mapNotNull { FileSystemEntry.of(it, fs) }))
    }

    public companion object {
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "list_directory",
            description = markdown {
                +"Lists the files and folders directly inside a folder, with each file's content type and size."
                +"It does not list deeper levels and does not return file contents."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = "The absolute path of the folder to list, e.g. '/home/user/project/src'.",
                    type = ToolParameterType.String,
                ),
            ),
        )
    }
}
