/*
 * Declares the shape of seven file and editor tools: the JSON arguments an agent's call arrives
 * as, the JSON result it gets back, and the descriptor the model is shown. Descriptor parameter
 * names match the Args property names, so a call's arguments decode through argsSerializer into
 * Args. Each Result returns its own generated serializer, so it encodes as JSON. Nothing here runs
 * a tool; a subclass supplies execute and fills in a Result. Most Results carry optional error
 * fields, so a failure can be reported inside an ordinary result.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Abstract Composio-style tools: each fixes its name, parameters, Args and Result, and leaves
 * execute to the implementation, which decides where the files and the editor live.
 */
object ComposioTools {
    /**
     * Each nested class is abstract and fixes everything but execute, so an implementation only
     * decides where the files and the editor live.
     */
    object FileTools {
        /**
         * Its Args has no properties and its descriptor declares no parameters, so a call names no
         * target folder; the outcome comes back only as the message text.
         */
        abstract class ChangeWorkingDirectory : Tool<ChangeWorkingDirectory.Args, ChangeWorkingDirectory.Result>() {
            @Serializable
            class Args : ToolArgs

            @Serializable
            data class Result(val message: String) : ToolResult.JSONSerializable<Result> {
                /**
                 * Returns the serializer generated for this Result, which JSONSerializable uses to
                 * encode it; every Result below follows the same pattern.
                 */
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            /**
             * Must be the serializer of this tool's own Args, because it turns the model's JSON
             * arguments into the Args that execute receives.
             */
            override val argsSerializer: KSerializer<Args> = Args.serializer()

            /**
             * The name is what the model calls; with no parameter lists, the model is told to send
             * no arguments.
             */
            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "change_working_directory",
                description = "Changes the current working directory.",
            )
        }

        abstract class CreateFile : Tool<CreateFile.Args, CreateFile.Result>() {
            /**
             * The single required path parameter in the descriptor fills this property by name.
             */
            @Serializable
            data class Args(val path: String) : ToolArgs

            /**
             * All three fields are nullable with null defaults, so one type serves a success
             * (createdAt and path) and a failure (error).
             */
            @Serializable
            data class Result(
                val createdAt: String? = null,
                val path: String? = null,
                val error: String? = null,
            ) : ToolResult.JSONSerializable<Result> {
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            override val argsSerializer: KSerializer<Args> = Args.serializer()

            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "create_file",
                description = "Creates an empty file at a path relative to the root.",
                requiredParameters = listOf(
                    ToolParameterDescriptor("path", "Path of the new file relative to the root", ToolParameterType.String),
                ),
            )
        }

        abstract class FindFile : Tool<FindFile.Args, FindFile.Result>() {
            /**
             * pattern is required, while the four optional parameters carry the defaults that
             * apply when the model leaves them out: depth null, caseSensitive true, include null,
             * exclude null.
             */
            @Serializable
            data class Args(
                val pattern: String,
                val depth: Int? = null,
                val caseSensitive: Boolean = true,
                val include: List<String>? = null,
                val exclude: List<String>? = null,
            ) : ToolArgs

            /**
             * root has no default, so even a failed search must name the folder it searched;
             * matchingFiles starts empty, and error with stackTrace report a failure.
             */
            @Serializable
            data class Result(
                val root: String,
                val matchingFiles: List<String> = emptyList(),
                val error: String? = null,
                val stackTrace: String? = null,
            ) : ToolResult.JSONSerializable<Result> {
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            override val argsSerializer: KSerializer<Args> = Args.serializer()

            /**
             * Parameter types must agree with Args: depth is Integer for Int?, caseSensitive
             * Boolean, and include and exclude a List of String; a mismatch would let the model
             * send JSON the serializer rejects.
             */
            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "find_file",
                description = "Finds the files under the root whose whole path relative to the root matches a regex.",
                requiredParameters = listOf(
                    ToolParameterDescriptor("pattern", "Regex the whole relative path must match", ToolParameterType.String),
                ),
                optionalParameters = listOf(
                    ToolParameterDescriptor("depth", "How deep to search; unlimited if absent", ToolParameterType.Integer),
                    ToolParameterDescriptor("caseSensitive", "Whether the search is case-sensitive", ToolParameterType.Boolean),
                    ToolParameterDescriptor("include", "Path prefixes to search in", ToolParameterType.List(ToolParameterType.String)),
                    ToolParameterDescriptor("exclude", "Path prefixes to skip", ToolParameterType.List(ToolParameterType.String)),
                ),
            )
        }

        /**
         * Neither Args nor Result declares a property, so the serialized result is an empty JSON
         * object.
         */
        abstract class GitPatch : Tool<GitPatch.Args, GitPatch.Result>() {
            @Serializable
            class Args : ToolArgs

            @Serializable
            class Result : ToolResult.JSONSerializable<Result> {
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            override val argsSerializer: KSerializer<Args> = Args.serializer()

            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "git_patch",
                description = "Gives the patch of the changes made in the working directory.",
            )
        }

        abstract class ListFiles : Tool<ListFiles.Args, ListFiles.Result>() {
            @Serializable
            class Args : ToolArgs

            /**
             * files is a list of string pairs, and kotlinx serialization writes each Pair as an
             * object with first and second fields.
             */
            @Serializable
            data class Result(
                val cwd: String? = null,
                val files: List<Pair<String, String>> = emptyList(),
                val error: String? = null,
            ) : ToolResult.JSONSerializable<Result> {
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            override val argsSerializer: KSerializer<Args> = Args.serializer()

            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "list_files",
                description = "Lists the files and folders in the current working directory.",
            )
        }

        /**
         * lineNumber is optional and decodes to null when absent; the result's currentLine is
         * nullable as well.
         */
        abstract class OpenFile : Tool<OpenFile.Args, OpenFile.Result>() {
            @Serializable
            data class Args(val filePath: String, val lineNumber: Int? = null) : ToolArgs

            /**
             * currentWorkingDir has no default, so every result, an error one included, must name
             * the working directory; editorContent holds the shown lines, one string each.
             */
            @Serializable
            data class Result(
                val currentWorkingDir: String,
                val currentLine: Int? = null,
                val editorContent: List<String> = emptyList(),
                val errorMessage: String? = null,
                val exceptionTrace: String? = null,
            ) : ToolResult.JSONSerializable<Result> {
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            override val argsSerializer: KSerializer<Args> = Args.serializer()

            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "open_file",
                description = "Opens a file in the editor and shows its lines.",
                requiredParameters = listOf(
                    ToolParameterDescriptor("filePath", "Path relative to the working directory", ToolParameterType.String),
                ),
                optionalParameters = listOf(
                    ToolParameterDescriptor("lineNumber", "Line to show", ToolParameterType.Integer),
                ),
            )
        }

        abstract class Scroll : Tool<Scroll.Args, Scroll.Result>() {
            /**
             * direction arrives as any string, and only the descriptor text names up and down, so
             * the implementation decides what other values do; lines is required, and scrollId
             * becomes 0 when omitted.
             */
            @Serializable
            data class Args(val direction: String, val lines: Int, val scrollId: Int = 0) : ToolArgs

            @Serializable
            data class Result(
                val currentWorkingDir: String,
                val editorContent: List<String> = emptyList(),
                val errorMessage: String? = null,
                val exceptionTrace: String? = null,
            ) : ToolResult.JSONSerializable<Result> {
                override fun getSerializer(): KSerializer<Result> = serializer()
            }

            override val argsSerializer: KSerializer<Args> = Args.serializer()

            /**
             * scrollId is listed as optional here to match its default of 0 in Args.
             */
            override val descriptor: ToolDescriptor = ToolDescriptor(
                name = "scroll",
                description = "Scrolls the open file up or down.",
                requiredParameters = listOf(
                    ToolParameterDescriptor("direction", "`up` or `down`", ToolParameterType.String),
                    ToolParameterDescriptor("lines", "How many lines to scroll", ToolParameterType.Integer),
                ),
                optionalParameters = listOf(
                    ToolParameterDescriptor("scrollId", "Which view to scroll", ToolParameterType.Integer),
                ),
            )
        }
    }
}
