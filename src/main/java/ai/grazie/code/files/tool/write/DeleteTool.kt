/*
 * Deletes a file or directory through a read-write file system provider and reports what was
 * removed. The companion descriptor gives callers the tool name, a markdown description and the
 * single required path parameter, and each instance reuses that descriptor together with the
 * generated Args serializer. execute converts the path string and checks that the target exists
 * and has a parent. It then captures a FileSystemEntry before deleting, and returns that entry
 * wrapped in a Result, which renders as markdown by default or as XML on request.
 */
package ai.grazie.code.files.tool.write

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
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
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Path is generic, so the tool works with whatever path type the provider uses; fs is the only
 * state an instance holds.
 */
public class DeleteTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<DeleteTool.Args, DeleteTool.Result>() {
    public companion object {
        /**
         * Lives in the companion so the descriptor can be read without constructing a tool, and
         * every instance shares it through the descriptor property.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "delete_path",
            description = markdown {
                +"Permanently deletes a file or directory from the file system at the specified path."
                +"This tool removes files or entire directory structures from disk without moving them to any trash/recycle bin."
                +"It should be used when you need to clean up temporary files, remove unwanted content, or clear space."
                +"The tool accepts an absolute file system path (e.g., '/project/temp/old_file.txt') to identify what to delete."
                +"When deleting directories, all contained files and subdirectories will be recursively removed."
                +"This operation is permanent and cannot be undone - deleted content cannot be recovered."

                +"This tool does NOT:"
                bulleted {
                    item("Move files to a trash or recycle bin - deletion is immediate and permanent")
                    item("Prompt for confirmation before deletion - it executes immediately")
                    item("Create backups or archives of deleted content")
                    item("Support selective deletion within directories - entire paths are removed")
                }

                +"Example scenarios for using this tool:"
                bulleted {
                    item("Removing temporary files that are no longer needed")
                    item("Deleting old project directories after migration")
                    item("Cleaning up build artifacts or cache files")
                    item("Removing configuration files that may conflict with new settings")
                }

                +"⚠️ WARNING: Use this tool with extreme caution. Deleted files cannot be recovered."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = markdown {
                        +"The absolute path of the file or directory to be permanently deleted."
                        +"Must be a complete and valid path to an existing file or directory."
                        +"Examples: \"/project/logs/old.log\" or \"/tmp/cache-directory\""
                        +"If deleting a directory, all contents will be recursively removed."
                        +"The path must exist or the operation will fail."
                    },
                    type = ToolParameterType.String,
                )
            ),
        )
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()
    override val descriptor: ToolDescriptor = Companion.descriptor

    @Serializable
    public data class Args(val path: String) : ToolArgs

    @Serializable
    public data class Result(val entry: FileSystemEntry) : ToolResult.JSONSerializable<Result> {
        override fun getSerializer(): KSerializer<Result> = Result.serializer()

        /**
         * The XML form wraps the same entry rendering in a deleted tag, while the markdown form
         * puts it under a Deleted heading.
         */
        public fun toXML(): String = xml { tag("deleted") { entry(entry) } }
        public fun toMarkdown(): String = markdown {
            h2("Deleted")
            entry(entry)
        }

        /**
         * toString delegates here, so plain string conversion also yields the markdown form.
         */
        override fun toStringDefault(): String = toMarkdown()
        override fun toString(): String = toStringDefault()
    }

    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)

        // Stops the call before any deletion when the provider reports that the target path does
        // not exist.
        validate(fs.exists(path)) { "Parent directory does not exist: ${args.path}" }

        // Any path for which the provider returns no parent is rejected, so nothing is deleted for
        // it.
        val parent = validateNotNull(fs.parent(path)) { "Path ${args.path} has no parent directory" }
        val name = fs.name(path)

        // The entry is read while the target still exists, because after deletion there is nothing
        // left to describe; a null result ends the call without deleting.
        val entry = validateNotNull(FileSystemEntry.of(path, fs)) { "File does not exist, so nothing to delete: ${args.path}" }

        // Deletes the path rebuilt from the parent and name taken above.
        fs.delete(fs.joinPath(parent, name))

        // Returns the snapshot taken before deletion, not a fresh read of the path.
        return Result(entry)
    }
}
