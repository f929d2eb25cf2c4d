/*
 * Resolves the absolute path, requires that it exists and is a file, then reads the whole text and
 * returns it as a FileSystemEntry.File with text content. The two checks run in order, so a
 * missing path and a folder get different messages. validateNotNull and validate turn a failed
 * check into a tool failure. The Result renders as Markdown by default, or as XML on request.
 */
package ai.grazie.code.files.tool.read

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.file
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.validate
import ai.koog.agents.core.tools.validateNotNull
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileMetadata
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.readText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Read-only tool that returns a file's whole text.
 */
public class ReadFileTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ReadFileTool.Args, ReadFileTool.Result>() {
    @Serializable
    public data class Args(val path: String) : ToolArgs

    @Serializable
    public data class Result(val file: FileSystemEntry.File) : ToolResult.JSONSerializable<Result> {
        override fun getSerializer(): KSerializer<Result> = serializer()

        public fun toXML(): String = xml { file(file) }

        public fun toMarkdown(): String = markdown { file(file) }

        override fun toStringDefault(): String = toMarkdown()

        override fun toString(): String = toStringDefault()
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)
        // Null metadata means nothing exists at the path; validateNotNull stops there and
        // otherwise yields non-null metadata for the type check below.
        val metadata = validateNotNull(fs.metadata(path)) { "No file exists at ${args.path}" }
        validate(metadata.type == FileMetadata.FileType.File) { "${args.path} is a folder, not a file" }
        // The text is read only after both checks pass, so a folder never reaches readText.
        return Result(FileSystemEntry.File.of(path, FileSystemEntry.File.Content.Text(fs.readText(path)), fs))
    }

    public companion object {
        /**
         * Kept in the companion so the descriptor is available without a file system; the
         * instance's descriptor points to this same value.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "read_file",
            description = markdown {
                +"Reads a file and returns its whole text, with its content type and size."
                +"It does not list folders or change the file."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = "The absolute path of the file to read, e.g. '/home/user/project/src/Main.kt'.",
                    type = ToolParameterType.String,
                ),
            ),
        )
    }
}
