/*
 * Exposes a regex search over file contents on a read-only file system as an agent tool whose
 * argument schema is the companion descriptor. execute resolves the path argument through fs, and
 * search compiles the pattern, case-insensitive unless case_sensitive is set. search then takes
 * per-file matches from the RegexContentSearch backend, applies skip and then limit to those
 * files, and re-reads each kept file to cut excerpts around its matched ranges. The collected
 * entries and the raw pattern form a Result, which renders as markdown by default or as XML,
 * sorted by path.
 */
package ai.grazie.code.files.tool.search.regex

import ai.grazie.code.files.model.search.content.RegexContentSearch
import ai.grazie.code.files.tool.utils.excerpt
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolArgs
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.agents.core.tools.ToolResult
import ai.koog.prompt.markdown.markdown
import ai.koog.prompt.text.text
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import ai.koog.rag.base.files.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * regex supplies the matching files and ranges, while fs both turns the path argument into a Path
 * and reads file text for the excerpts.
 */
public class RegexSearchTool<Path : Any>(
    public val regex: RegexContentSearch<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<RegexSearchTool.Args, RegexSearchTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * The instance descriptor is the companion's shared object, so the schema can be read without
     * building a tool.
     */
    public override val descriptor: ToolDescriptor = Companion.descriptor

    public companion object {
        /**
         * Parameter names here must match the Args property names, including case_sensitive, for
         * the arguments to decode. The default values of the optional parameters live only in
         * Args.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "search_contents_by_regex",
            description = text {
                +"Executes a regular expression search on folder or file contents within the specified path."
                +"This tool is intended for advanced text search operations where patterns need to be defined using regex syntax."
                +"When using tool, consider utilizing the whole power of Regex -- do not provide simple plan searches, instead account for mismatches in terms of spacing, order or lack of some of the words."
                +"The tool returns structured results with file paths, line numbers, positions, and excerpts where the text was found."
                +"The tool will solely return search results and does not modify any files."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = text {
                        +"Specifies the starting directory or file for the search operation. "
                        +"Example: '/data/regex_search'"
                    },
                    type = ToolParameterType.String,
                ),
                ToolParameterDescriptor(
                    name = "regex",
                    description = text {
                        +"Defines the regular expression pattern to be used for matching text in files. "
                        +"Ensure that the pattern is a valid regex and consider testing it independently if unsure. "
                        +"Example: '^Error\\s[0-9]{3}\$'"
                    },
                    type = ToolParameterType.String,
                ),
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor(
                    name = "limit",
                    description = text {
                        +"Indicates the maximum number of matching results to return. "
                        +"Provide a positive integer value to constrain the output and avoid excessive resource consumption. "
                        +"Example: '10'"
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
                        +"Example: 'false'"
                    },
                    type = ToolParameterType.Boolean,
                ),
            ),
        )
    }

    /**
     * entries hold files already cut down to excerpts, and original keeps the pattern text exactly
     * as the caller sent it.
     */
    @Serializable
    public data class Result(
        val entries: List<FileSystemEntry.File>,
        val original: String,
    ) : ToolResult.JSONSerializable<Result> {
        override fun getSerializer(): KSerializer<Result> = serializer()

        public fun toXML(): String {
            // With no entries this returns a plain sentence instead of an empty XML element.
            // toMarkdown returns the same sentence.
            if (entries.isEmpty()) {
                return "No matches found for the given query"
            }
            return xml {
                tag("text_search_matches", linkedMapOf(
                    "original_query" to this@Result.original,
                )) {
                    // Sorting a copy by path makes the output order independent of the flow's
                    // order and leaves entries itself unchanged.
                    entries.sortedWith(compareBy { it.path }).forEach { file ->
                        entry(file)
                    }
                }
            }
        }

        public fun toMarkdown(): String {
            if (entries.isEmpty()) {
                return "No matches found for the given query"
            }
            return markdown {
                h2("Search Results")
                line {
                    bold("Pattern request:").space().code(original)
                }
                newline()
                newline()
                h3("Matches")
                bulleted {
                    entries.sortedWith(compareBy { it.path }).forEach { file ->
                        item { entry(file) }
                    }
                }
            }
        }

        /**
         * Both the default and the plain string form of a result are the markdown rendering.
         */
        override fun toStringDefault(): String = toMarkdown()

        override fun toString(): String = toStringDefault()
    }

    /**
     * The snake_case name is kept so the serialized key equals the descriptor's case_sensitive
     * parameter.
     */
    @Suppress("PropertyName")
    @Serializable
    public data class Args(
        val path: String,
        val regex: String,
        val limit: Int = 25,
        val skip: Int = 0,
        val case_sensitive: Boolean = false,
    ) : ToolArgs

    /**
     * toList waits for the whole flow to finish, so every file read happens before the result is
     * returned.
     */
    override suspend fun execute(args: Args): Result {
        // The path string is handed to fs as an absolute path.
        val root = fs.fromAbsolutePathString(args.path)
        val matches = search(
            root,
            args.regex,
            args.limit,
            args.skip,
            args.case_sensitive,
        ).toList()
        return Result(entries = matches, original = args.regex)
    }

    private suspend fun search(
        path: Path,
        pattern: String,
        limit: Int,
        skip: Int,
        caseSensitive: Boolean,
        linesAroundSnippet: Int = 2,
    ): Flow<FileSystemEntry.File> {
        // An invalid pattern makes the Regex constructor throw here, before any file is searched.
        // An empty option set gives case-sensitive matching.
        val patternRegex = Regex(
            pattern = pattern,
            options = buildSet {
                if (!caseSensitive) {
                    add(RegexOption.IGNORE_CASE)
                }
            }
        )
        // The backend yields one element per file, each pairing the file with the list of its
        // matched ranges.
        val matches = regex.searchByRegex(
            patternRegex,
            path,
            TraversalFilter.any(),
        )
        // skip and limit count files, not individual matches. For example, skip 25 with limit 25
        // keeps the 26th to 50th files. A kept file with no ranges still uses a slot but is
        // dropped by mapNotNull, so fewer than limit entries can result. Flow.drop rejects a
        // negative count and Flow.take rejects a count below one.
        return matches.drop(skip).take(limit).mapNotNull { match ->
            // The file is read again to cut excerpts around every matched range
            val content = fs.readText(match.file)
            val snippets = match.matches.map { range ->
                content.excerpt(range, linesAroundSnippet, linesAroundSnippet)
            }
            // A file without ranges maps to null so that it does not appear as an empty entry.
            if (snippets.isEmpty()) {
                null
            } else {
                FileSystemEntry.File.of(
                    match.file,
                    FileSystemEntry.File.Content.Excerpt(snippets),
                    fs,
                )
            }
        }
    }
}
