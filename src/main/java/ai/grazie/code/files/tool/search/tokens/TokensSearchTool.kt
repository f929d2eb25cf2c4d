/*
 * Runs a token search under a starting directory and merges results from two sources. One is a
 * structure search whose filter matches the tokens against each entry's absolute path or its name.
 * The other is a content search whose per-file matches are cut into line excerpts. Each source is
 * paged on its own with skip and limit, then the two lists are joined with path matches first. The
 * Result renders as XML or Markdown, and its plain string form is the Markdown one.
 */
package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.filter.absolute
import ai.grazie.code.files.model.filter.name
import ai.grazie.code.files.model.filter.tokens
import ai.grazie.code.files.model.search.content.TokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.tool.utils.excerpt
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
import ai.koog.prompt.text.text
import ai.koog.prompt.xml.xml
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import ai.koog.rag.base.files.readText
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Uses the filesystem provider both to resolve the path argument and to read and describe the
 * files that the two searches return.
 */
public class TokensSearchTool<Path>(
    public val content: TokensContentSearch<Path>,
    private val structure: StructureSearchProvider.Filter<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
) : Tool<TokensSearchTool.Args, TokensSearchTool.Result>() {

    /**
     * The suppression covers the snake_case property names, which match the parameter names in the
     * companion descriptor. Defaults: 25 results per source, no skip, single-line matches only,
     * and snippets shorter than 500 characters.
     */
    @Suppress("PropertyName")
    @Serializable
    public data class Args(
        public val tokens: List<String>,
        public val path: String,
        public val limit: Int = 25,
        public val skip: Int = 0,
        public val multi_line: Boolean = false,
        public val max_snippet_size: Int = 500
    ) : ToolArgs

    @Serializable
    public data class Result(
        public val entries: List<FileSystemEntry>,
        public val tokens: List<String>
    ) : ToolResult.JSONSerializable<Result> {

        override fun getSerializer(): KSerializer<Result> = serializer()

        public fun toXML(): String = xml {
            tag("token_matches") { entries.forEach { entry(it) } }
        }

        /**
         * Always prints the heading and the comma-joined tokens. It then prints either the literal
         * "No matches found" or a bulleted list with one item per entry.
         */
        public fun toMarkdown(): String = markdown {
            h2("Search Results")
            line { bold("Tokens request:").space().code(tokens.joinToString(", ")) }
            newline()
            newline()
            if (entries.isEmpty()) +"No matches found" else {
                h3("Matches")
                bulleted {
                    entries.forEach {
                        item { entry(it) }
                    }
                }
            }
        }

        /**
         * Markdown is the default string form, and toString delegates to it.
         */
        override fun toStringDefault(): String = this.toMarkdown()

        override fun toString(): String = toStringDefault()
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        // An empty token list fails here, before either search runs.
        validate(args.tokens.isNotEmpty()) { "No required tokens were provided" }
        // Each excerpt keeps two lines of context above the match and two below it.
        val linesAroundSnippet = 2
        val path = fs.fromAbsolutePathString(args.path)
        // Converting to a set drops duplicate tokens. An entry matches if either its absolute path
        // or its name satisfies the token filter.
        val filter = absolute<Path>(tokens(args.tokens.toSet())).or(name(tokens(args.tokens.toSet())))
        // Skip and limit run after mapNotNull, so paths that FileSystemEntry.of turns into null
        // never count toward paging. For example, skip 25 with limit 25 yields the 26th to 50th
        // surviving path matches.
        val structureEntries = structure.search(filter, path, TraversalFilter.any())
            .mapNotNull { FileSystemEntry.of(it.path, fs) }
            .drop(args.skip)
            .take(args.limit)
            .toList()
        // This source is paged separately from the path matches, so with limit 25 a single call
        // can return up to 50 entries.
        val contentEntries = content.searchByTokens(args.tokens, true, path, TraversalFilter.any())
            .mapNotNull { document ->
                validateNotNull(fs.metadata(document.file)) { "No metadata found for ${document.file}" }
                val text = fs.readText(document.file)
                // Multi-line matches are dropped unless multi_line is set. The length test is
                // strict, so with the default limit a 500-character excerpt is removed.
                val snippets = document.matches
                    .filterNot { it.isMultiline() && !args.multi_line }
                    .map { text.excerpt(it, linesAroundSnippet, linesAroundSnippet) }
                    .filter { it.text.length < args.max_snippet_size }
                // A file whose snippets were all filtered out becomes null. It is therefore not
                // counted by the skip and limit below.
                if (snippets.isEmpty()) null
                else FileSystemEntry.File.of(document.file, FileSystemEntry.File.Content.Excerpt(snippets), fs)
            }
            .drop(args.skip)
            .take(args.limit)
            .toList()
        // Path and name matches come first, followed by content matches. The tokens are returned
        // as given, including any duplicates.
        return Result(entries = structureEntries + contentEntries, tokens = args.tokens)
    }

    public companion object {
        /**
         * Only tokens and path are listed as required. For limit, skip, multi_line and
         * max_snippet_size, the default values come from Args.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            "search_by_tokens",
            text {
                +"Searches file content for the presence of specified text tokens."
                +"Finds files containing ALL 'tokens' within single line by default or mutiple lines if 'multi_line' parameter is set to true."
                +"Returns a list of matching file paths, contents and snippets"
                +"The search starting point is defined by the 'path' parameter."
            },
            listOf(
                ToolParameterDescriptor(
                    "tokens",
                    text { +"A list of tokens where ALL must be present in the file content for a match." },
                    ToolParameterType.List(ToolParameterType.String)
                ),
                ToolParameterDescriptor(
                    "path",
                    text { +"The starting directory path for the search (absolute path recommended)." },
                    ToolParameterType.String
                )
            ),
            listOf(
                ToolParameterDescriptor(
                    "limit",
                    text { +"Maximum number of results to return." },
                    ToolParameterType.Integer
                ),
                ToolParameterDescriptor(
                    "skip",
                    text {
                        +"Number of matching results to skip before returning. "
                        +"Use this parameter for pagination to get the next page of results. "
                        +"Example: '25'"
                    },
                    ToolParameterType.Integer
                ),
                ToolParameterDescriptor(
                    "multi_line",
                    text { +"A flag that determines if the search should be performed across multiple lines." },
                    ToolParameterType.Boolean
                ),
                ToolParameterDescriptor(
                    "max_snippet_size",
                    text { +"Maximum number of characters in the snippet that will be returned." },
                    ToolParameterType.Integer
                )
            )
        )
    }
}
