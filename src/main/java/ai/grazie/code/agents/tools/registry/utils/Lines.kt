package ai.grazie.code.agents.tools.registry.utils

/**
 * Joins the lines, each prefixed with its number counted from [initialLineNumber].
 */
fun List<String>.formatLinesWithNumbers(initialLineNumber: Int): String =
    mapIndexed { index, line -> "${initialLineNumber + index}: $line" }.joinToString("\n")
