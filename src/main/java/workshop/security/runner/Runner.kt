package workshop.security.runner

import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.koog.prompt.llm.LLModel
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The command line of the security review: a project path (`--repo <path>` or positional) and
 * the options that shape the review.
 */
data class CliArgs(
    val project: String? = null,
    val customPrompt: String? = null,
    val shouldProduceSarif: Boolean = false,
    val result: String? = null,
    val model: String? = null,
    val temperature: Double? = null,
)

/**
 * Later options override earlier ones. ["--repo", "a", "b", "--sarif"] gives project "b" with
 * SARIF on.
 */
fun parseArgs(args: Array<String>): CliArgs {
    var cli = CliArgs()
    val rest = args.iterator()
    /**
     * The next argument is taken as the value even if it starts with "--".
     */
    fun value(flag: String): String = if (rest.hasNext()) rest.next() else throw IllegalArgumentException("$flag needs a value")
    while (rest.hasNext()) {
        when (val arg = rest.next()) {
            "--repo" -> cli = cli.copy(project = value(arg))
            "--prompt" -> cli = cli.copy(customPrompt = value(arg))
            "--sarif" -> cli = cli.copy(shouldProduceSarif = true)
            "--result" -> cli = cli.copy(result = value(arg))
            "--model" -> cli = cli.copy(model = value(arg))
            "--temperature" -> cli = cli.copy(temperature = value(arg).toDouble())
            else -> {
                // Only "--" options are rejected as unknown; single-dash words are taken as the
                // project path.
                require(!arg.startsWith("--")) { "Unknown option: $arg" }
                cli = cli.copy(project = arg)
            }
        }
    }
    return cli
}

/**
 * The text of [customPrompt] when given, else the default review prompt shipped with the program,
 * with the SARIF instructions added when SARIF output is asked for.
 */
fun resolveSystemPrompt(customPrompt: String?, shouldProduceSarif: Boolean): String {
    if (customPrompt != null) {
        return try {
            Files.readString(Paths.get(customPrompt))
        } catch (e: Exception) {
            throw IllegalArgumentException("Cannot read prompt file '$customPrompt': ${e.message}", e)
        }
    }
    val prompt = resource("security-review.md")
    // A custom prompt never has the SARIF text appended.
    return if (shouldProduceSarif) prompt + resource("security-review-sarif.md") else prompt
}

/**
 * When the resource is absent from the classpath, the !! operator throws NullPointerException.
 */
private fun resource(name: String): String =
    CliArgs::class.java.getResourceAsStream("/prompts/$name")!!.use { it.readBytes().decodeToString() }

/**
 * The model with the given id, or the default model when no id is given.
 */
fun resolveModel(id: String?): LLModel {
    val models = listOf(JetBrainsAIModels.OpenAI_GPT4o_via_JBAI)
    // With no id, the first listed model is the default.
    if (id == null) return models.first()
    return models.firstOrNull { it.id == id } ?: throw IllegalArgumentException("Unknown model: $id (known: ${models.joinToString { it.id }})")
}
