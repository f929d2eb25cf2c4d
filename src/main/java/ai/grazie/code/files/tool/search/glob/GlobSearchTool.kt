/*
 * Provides an agent tool that finds file and folder paths under a start directory whose name or
 * absolute path matches a glob. Its execute method compiles the glob, runs a structure search from
 * the given path, turns each hit into a FileSystemEntry, then pages the matches with skip and
 * limit. The Result holds those entries plus the original glob and renders them as XML or
 * Markdown, sorted by path. The Args fields share their names with the parameters the companion
 * descriptor declares.
 */
package ai.grazie.code.files.tool.search.glob

import ai.grazie.code.files.model.filter.GlobPattern
import ai.grazie.code.files.model.filter.absolute
import ai.grazie.code.files.model.filter.glob
import ai.grazie.code.files.model.filter.name
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.agents.core.tools.fail
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.text.text
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

class GlobSearchTool<Path>(
    private val search: StructureSearchProvider.Filter<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
): Tool<GlobSearchTool.Args, GlobSearchTool.Result>() {
    /**
     * The JSON form keeps entries in search order, while toXML and toMarkdown sort a copy by path
     * for display.
     */
    @Serializable
    data class Result(
        val entries: List<FileSystemEntry>,
        val glob: String,
    ): ToolResult.JSONSerializable<Result> {
        override fun getSerializer(): KSerializer<Result> = serializer()

        fun toXML(): String = xml {
            // The glob_matches tag carries the raw glob as its only attribute, and each entry is
            // written inside it.
            tag("glob_matches", linkedMapOf(*listOfNotNull("glob" to glob).toTypedArray())) {
                entries
                    .sortedBy { it.path }
                    .forEach { entry(it) }
            }
        }

        fun toMarkdown(): String = markdown {
            h2("Search Results")
            line {
                bold("Glob request:").space().code(glob)
            }

            // An empty page, for example when skip is past the last match, prints a plain notice
            // instead of an empty Matches section.
            if (entries.isEmpty()) {
                +"No matches found"
            } else {
                h3("Matches")
                entries
                    .sortedBy { it.path }
                    .forEach { entry(it) }
            }
        }

        /**
         * Plain string conversion, including string templates, yields the Markdown form rather
         * than the data-class default.
         */
        override fun toStringDefault(): String = toMarkdown()

        override fun toString(): String = toStringDefault()
    }

    /**
     * Defaults apply when the caller omits the optional parameters, so a bare request returns at
     * most the first 25 matches, case-insensitively.
     */
    @Serializable
    data class Args(
        val glob: String,
        val path: String,
        val limit: Int = 25,
        val skip: Int = 0,
        val case_sensitive: Boolean = false
    ) : ToolArgs

    companion object {
        /**
         * Parameter names here must equal the Args property names, case_sensitive included, or the
         * serializer cannot bind the arguments supplied by the model.
         */
        val descriptor = ToolDescriptor(
            name = "search_paths_by_glob",
            description = text {
                +"Searches through file and folder paths using a glob expression. "
                +"The tool traverses the file system, matching paths against the provided glob pattern, and it returns absolute path strings for all matches found. "
                +"By default, the search is case insensitive unless overridden by the parameter."
                +"This tool is designed solely for searching and does not modify any files or directories. "
                +"In cases where no paths match the criteria or an error occurs, a helpful message is returned instead."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "glob",
                    description = text {
                        +"Specifies the glob expression for matching file and directory paths."
                        +"Glob will be applied both to the absolute path or the filename, "
                    },
                    type = ToolParameterType.String,
                ),
                ToolParameterDescriptor(
                    name = "path",
                    description = text {
                        +"Specifies the starting path for the search operation. "
                        +"Example: '/data/regex_search'"
                    },
                    type = ToolParameterType.String,
                )
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor(
                    name = "limit",
                    description = text {
                        +"Defines the maximum number of matching results to return. "
                        +"It must be provided as a positive integer."
                    },
                    type = ToolParameterType.Integer,
                ),
                ToolParameterDescriptor(
                    name = "skip",
                    description = text {
                        +"Number of matching results to skip before returning. "
                        +"Use this parameter for pagination to get the next page of results. "
                        +"Example: '25'"
                    },
                    type = ToolParameterType.Integer,
                ),
                ToolParameterDescriptor(
                    name = "case_sensitive",
                    description = text {
                        +"A flag that determines if the search should be case sensitive. "
                        +"Set to 'true' for case sensitive matching, or 'false' for case insensitive matching. "
                        +"Default value is 'false'."
                    },
                    type = ToolParameterType.Boolean,
                )
            ),
        )
    }
    override val argsSerializer: KSerializer<Args> = Args.serializer()
    /**
     * Every instance exposes the same companion descriptor, so the advertised schema does not
     * depend on the search or file-system providers.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        // The case flag is fixed at compile time, so the name test and the absolute-path test
        // below both use the same sensitivity.
        val globPattern = GlobPattern.compile(
            expression = args.glob,
            caseSensitive = args.case_sensitive
        )
        val path = fs.fromAbsolutePathString(args.path)
        // A path matches if either its file name or its absolute path matches the glob
        val filter = name<Path>(globPattern.glob()) or absolute(globPattern.glob())

        // TraversalFilter.any() leaves selection to the glob query alone. Paging happens after
        // each path is resolved, so every skipped hit is still turned into an entry, and an
        // unresolved one aborts the call through fail. Flow drop rejects a negative skip, and take
        // rejects a limit that is not positive. Because take ends collection early, the search
        // stops after skip plus limit matches. For example, skip 25 and limit 25 return hits 26 to
        // 50 in search order, and only that page is then sorted by path.
        val results = search
            .search(
                query = filter,
                path = path,
                filter = TraversalFilter.any()
            )
            .map { it.path }
            .map { FileSystemEntry.of(it, fs) ?: fail("Failed to get entry for path: $it") }
            .drop(args.skip)
            .take(args.limit)
            .toList()

        // The glob is echoed back unchanged, not as the compiled pattern, so the rendered headers
        // show exactly what was requested.
        return Result(
            entries = results,
            glob = args.glob,
        )
    }
}
