package ai.grazie.code.files.tool.write

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.validateNotNull
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Tool for moving files or directories from one path to another.
 *
 * This tool performs a move operation, which:
 * - Relocates the source file or directory to the target location
 * - Removes the source after successful move
 * - Preserves directory structure and contents when moving directories
 * - Works recursively for directories, moving all nested content
 *
 * Both source and target paths must be absolute paths within the file system.
 * The source must exist, while parent directories in the target path must exist.
 * If a file exists at the target path, it may be overwritten depending on implementation.
 *
 * @param fs The file system provider that powers the operation
 */
class MoveTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<MoveTool.Args, MoveTool.Result>() {
    /**
     * Arguments for configuring the move operation.
     *
     * @property source_path Absolute path of the file or directory to move
     * @property target_path Destination absolute path where the item should be moved to
     */
    @Serializable
    data class Args(
        val source_path: String,
        val target_path: String,
    ) : ToolArgs

    /**
     * Result of the move operation, containing information about the moved item.
     *
     * This class holds the FileSystemEntry values of the source and target of the move,
     * providing methods to format the result in different output formats.
     *
     * @property source The original location where the file or directory was before moving
     * @property target The new location where the file or directory is after moving
     */
    @Serializable
    data class Result(
        val source: FileSystemEntry,
        val target: FileSystemEntry,
    ) : ToolResult.JSONSerializable<Result> {
        /**
         * Converts the move result to XML format for structured output.
         *
         * @return An XML string containing the moved entries
         */
        fun toXML(): String {
            // Source is always written before target inside a single "moved" element, so readers
            // can rely on that order.
            return xml {
                tag("moved") {
                    tag("source") { entry(source) }
                    tag("target") { entry(target) }
                }
            }
        }

        /**
         * Converts the move result to Markdown format for human-readable output.
         *
         * @return A Markdown formatted string describing the entries that were moved
         */
        fun toMarkdown() = markdown {
            // The heading order mirrors toXML: source comes first, then target, each rendered
            // through the same entry formatter.
            h2("Moved")

            h3("Source")
            entry(source)

            h3("Target")
            entry(target)
        }

        /**
         * Markdown is the default text form; XML is only produced when toXML is called explicitly.
         */
        override fun toStringDefault(): String = toMarkdown()
        /**
         * toString returns the Markdown form rather than the data class default, so string
         * templates and logging show the human-readable report.
         */
        override fun toString(): String = toStringDefault()
        override fun getSerializer(): KSerializer<Result> = serializer()
    }

    override val argsSerializer = Args.serializer()

    /**
     * Every instance returns the one descriptor built in the companion object, so its name and
     * parameter text are identical no matter which file system provider backs the tool.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * Executes the move operation for the specified file or directory.
     *
     * @param args The move arguments containing the source and target paths
     * @return A Result object containing the FileSystemEntry values of the source and the moved item
     */
    override suspend fun execute(args: Args): Result {
        // Convert source path string to path object
        val sourcePath = fs.fromAbsolutePathString(args.source_path)

        // Validate that the source path exists
        val sourceEntry = validateNotNull(FileSystemEntry.of(sourcePath, fs)) {
            "Source path does not exist: ${args.source_path}"
        }

        // Convert target path string to path object
        val targetPath = fs.fromAbsolutePathString(args.target_path)

        // Perform the move operation
        fs.move(sourcePath, targetPath)

        // Get the FileSystemEntry representation of the moved item at the target location
        val targetEntry = validateNotNull(FileSystemEntry.of(targetPath, fs)) {
            "Target path does not exist after move: ${args.target_path}"
        }

        // sourceEntry is read before fs.move runs, because afterwards nothing exists at the source
        // path and a fresh lookup there would fail validation. So the result pairs the old
        // location's entry with the entry read back from the target after the move.
        return Result(sourceEntry, targetEntry)
    }

    companion object {
        /**
         * The parameter names declared here must stay identical to the Args property names.
         * Incoming arguments are decoded by argsSerializer, which matches fields by name, so
         * renaming only one side breaks decoding.
         */
        val descriptor = ToolDescriptor(
            name = "move_path",
            description = markdown {
                +"Moves a file or directory from the source path to the target path."
                +"This tool relocates files or directories within the file system, changing their location while preserving content."
                +"It should be used when you need to reorganize file structures, rename files, or change their directory location."
                +"The tool accepts absolute file system paths for both source and destination locations."
                +"When moving directories, all nested content (files and subdirectories) are automatically included in the move operation."
                +"This is a cut-and-paste operation, not copy-and-paste - the original location will no longer contain the moved items."

                +"This tool does NOT:"

                // These bullets describe behavior that comes from fs.move, not from checks in this
                // class. execute does no collision, merge or cross-drive handling of its own.
                bulleted {
                    item("Create copies of the files or directories - it relocates the original")
                    item("Merge directories - if the target directory exists, behavior depends on the file system")
                    item("Handle collisions - if a file already exists at the target path, it may be overwritten without warning")
                    item("Move across different file systems or storage drives (in some implementations)")
                }

                +"Example scenarios for using this tool:"

                bulleted {
                    item("Renaming a file by moving it to a new path with a different name")
                    item("Reorganizing project structure by moving files or directories to new locations")
                    item("Moving completed work to archive directories")
                    item("Relocating configuration files to standard system locations")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "source_path",
                    description = markdown {
                        +"The current absolute path of the file or directory to be moved."
                        +"Must be a complete and valid path to an existing file or directory."
                        +"Examples: \"/project/old-name.txt\" or \"/project/src/deprecated-folder\""
                        +"The source must exist or the operation will fail."
                    },
                    type = ToolParameterType.String
                ),
                ToolParameterDescriptor(
                    name = "target_path",
                    description = markdown {
                        +"The destination absolute path where the file or directory should be moved to."
                        +"Must be a complete and valid path within the current file system."
                        +"Examples: \"/project/new-name.txt\" or \"/project/src/updated-folder\""
                        +"Parent directories in the target path must exist, or the operation will fail."
                        +"If moving a file and a file already exists at the target path, it may be overwritten depending on implementation."
                    },
                    type = ToolParameterType.String
                ),
            )
        )
    }
}
