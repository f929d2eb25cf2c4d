/*
 * An agent tool that reports whether a file system entry exists at a given path. execute turns the
 * path argument into the provider's path type with fromAbsolutePathString, asks FileSystemEntry.of
 * for an entry, and wraps that possibly null entry in Result. Result treats a null entry as a
 * missing path and can render itself as XML or markdown, with markdown as its default and toString
 * output. The descriptor is built once in the companion object and reused by every instance.
 */
package ai.grazie.code.files.tool.read

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Path is the provider's own path type; this class only passes it from fromAbsolutePathString to
 * FileSystemEntry.of and never inspects it.
 */
class PathExistsTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<PathExistsTool.Args, PathExistsTool.Result>() {
    @Serializable
    data class Result(
        val entry: FileSystemEntry?,
    ) : ToolResult.JSONSerializable<Result> {

        override fun getSerializer(): KSerializer<Result> = serializer()

        /**
         * Returns XML string representation of the result
         */
        fun toXML(): String = xml {
            // A null entry is the only sign of absence, so the XML is either the entry's details
            // or one does_not_exist tag.
            if (entry != null) {
                entry(entry)
            } else {
                tag("does_not_exist")
            }
        }

        fun toMarkdown(): String = markdown {
            // When the entry is present, an "Exists" line comes before its details; when absent,
            // there is a single line with "not" in bold.
            if (entry != null) {
                +"Exists"
                newline()
                entry(entry)
            } else {
                line {
                    text("Does ").bold("not").text(" exist")
                }
            }
        }

        /**
         * Returns default string representation (markdown format)
         */
        override fun toStringDefault(): String = toMarkdown()

        /**
         * toString goes through toStringDefault, so changing the default format changes both.
         */
        override fun toString(): String = toStringDefault()
    }

    @Serializable
    data class Args(
        val path: String,
    ) : ToolArgs

    /**
     * The Args field name "path" must match the parameter name in the descriptor so that incoming
     * arguments decode.
     */
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override suspend fun execute(args: Args): Result {
        // The argument is always read as an absolute path string; no base directory is applied
        // here.
        val path = fs.fromAbsolutePathString(args.path)
        val entry = FileSystemEntry.of(path, fs)

        return Result(entry)
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "exists_path",
            description = markdown {
                +"Checks if a file or directory exists at the specified path and returns a clear status."
                +"This tool verifies the existence of files and directories in the file system."
                +"It should be used when you need to confirm a path exists to recover from errors due to non-existent paths."
                +"The tool accepts absolute file system paths (e.g., '/home/user/file.txt') and returns a result indicating existence."
                +"This tool does NOT:"
                bulleted {
                    item("Create files or directories")
                    item("Modify file permissions")
                    item("Return file contents")
                    item("Accept relative paths without context")
                }
                +"Example scenarios for using this tool:"
                bulleted {
                    item("Validating a file or directory exists before attempting to read it")
                    item("Confirming a script or executable is present before running it")
                    item("Verifying a file or directory is not deleted or moved during execution")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = markdown {
                        +"The absolute file system path to check for existence."
                        +"Must be a complete path including filename if checking a file."
                        +"Examples: '/home/user/document.txt', '/usr/local/bin'"
                    },
                    type = ToolParameterType.String,
                ),
            ),
        )
    }

    /**
     * This points at the companion value, so the descriptor can be read without building a tool or
     * a provider.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor
}
