/*
 * Exposes directory creation on a read-write file system provider as an agent tool. The execute
 * method turns the path argument into a provider path and requires it to have a parent. It then
 * creates a directory only when none already exists there, and stops with a failure if a file
 * occupies the path. Finally it wraps the resulting folder entry in a Result, which renders as
 * markdown by default or as XML on request. The companion descriptor defines the tool name and its
 * single required string parameter, and every instance shares that descriptor.
 */
package ai.grazie.code.files.tool.write

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.directory
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.fail
import ai.koog.agents.core.tools.validateNotNull
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileMetadata
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.createDirectory
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * File system tool that creates a folder.
 */
class CreateFolderTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<CreateFolderTool.Args, CreateFolderTool.Result>() {
    /**
     * Arguments for the [CreateFolderTool].
     */
    @Serializable
    data class Args(val path: String) : ToolArgs

    /**
     * Result of the [CreateFolderTool].
     */
    @Serializable
    data class Result(val entry: FileSystemEntry.Folder) : ToolResult.JSONSerializable<Result> {
        /**
         * The generated serializer lets the framework encode this Result as JSON.
         */
        override fun getSerializer(): KSerializer<Result> = Result.serializer()

        /**
         * Wraps the same directory rendering that the markdown form uses inside a "created" tag;
         * toString does not call this method.
         */
        fun toXML(): String {
            return xml {
                tag("created") {
                    directory(entry)
                }
            }
        }

        fun toMarkdown(): String {
            return markdown {
                h2("Created")

                directory(entry)
            }
        }

        /**
         * The default text form is markdown: a "Created" second-level heading followed by the
         * directory rendering of the entry.
         */
        override fun toStringDefault(): String {
            return toMarkdown()
        }

        override fun toString(): String {
            return toStringDefault()
        }
    }

    /**
     * Decodes incoming tool arguments into Args, whose only field is the path string.
     */
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    companion object {
        val descriptor = ToolDescriptor(
            name = "create_folders",
            description = markdown {
                +"Creates a new directory at the specified path, including any required parent directories."
                +"This tool establishes directory structures in the file system for organizing and storing files."
                +"It should be used when you need to set up folder hierarchies before saving files or organizing content."
                +"The tool accepts an absolute file system path (e.g., '/project/src/components') and creates all necessary directories."
                +"All parent directories in the path will be automatically created if they don't exist."
                +"If the directory already exists, the tool will return successfully without making changes."

                +"This tool does NOT:"
                bulleted {
                    item("Remove or modify existing directories")
                    item("Create files - only directory structures")
                    item("Modify permissions on existing directories")
                    item("Fail if the directory already exists - it succeeds with the existing directory")
                }

                +"Example scenarios for using this tool:"
                bulleted {
                    item("Setting up project directory structures before beginning development")
                    item("Creating organized folder hierarchies for document storage")
                    item("Establishing output directories for generated content")
                    item("Creating necessary subdirectories before file operations")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = markdown {
                        +"The absolute path where the directory structure should be created."
                        +"Must be a complete and valid path within the current file system."
                        +"Examples: \"/project/src/utils\" or \"/data/output/reports\""
                        +"All intermediate directories will be created automatically if they don't exist."
                        +"If the specified directory already exists, the operation succeeds without changes."
                    },
                    type = ToolParameterType.String
                )
            ),
        )
    }

    /**
     * Points at the companion value, so every instance advertises the same name, description and
     * parameter schema.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)
        // Rejects a path that has no parent before any metadata lookup. The parent found here is
        // reused below to rebuild the directory path.
        val parent = validateNotNull(fs.parent(path)) { "Path has no parent directory" }

        val metadata = fs.metadata(path)
        // Creation happens only when nothing exists at the path or the existing entry is not a
        // directory. An existing directory skips this block entirely, so calling the tool again on
        // the same path just returns the folder.
        if (metadata == null || metadata.type != FileMetadata.FileType.Directory) {
            // Only the File type aborts here; any other non-directory type falls through to the
            // creation attempt.
            if (metadata != null && metadata.type == FileMetadata.FileType.File) {
                // path still must be a directory, can't be a file
                fail("File already exists at ${args.path} when trying to create a directory.")
            }

            // Rebuilds the target from its parent and its last name component instead of passing
            // the converted path straight through.
            val dir = fs.joinPath(parent, fs.name(path))
            fs.createDirectory(dir)
        }

        // The cast to Folder throws a ClassCastException if the entry built for the path is not a
        // folder.
        val folder = FileSystemEntry.of(path, fs) as FileSystemEntry.Folder
        return Result(folder)
    }
}
