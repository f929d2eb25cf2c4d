package ai.grazie.code.files.model.filter

import ai.koog.rag.base.files.filter.TraversalFilter

/**
 * A compiled glob: a double star spans folders (followed by a slash it may also stand for none),
 * `*` and `?` stay within a name, `[...]` (`[!...]` negated) and `{a,b}` work as in shells, and a
 * backslash escapes the next character.
 */
public class GlobPattern private constructor(internal val regex: Regex) {
    public companion object {
        /**
         * The regex is built without anchors; glob() matches it against the whole string.
         */
        public fun compile(expression: String, caseSensitive: Boolean): GlobPattern {
            val pattern = StringBuilder()
            var inClass = false
            var inGroup = false
            var i = 0
            while (i < expression.length) {
                val c = expression[i]
                when {
                    // Inside brackets characters pass through as regex class syntax; only a
                    // backslash and a nested [ are escaped.
                    inClass -> {
                        if (c == ']') inClass = false
                        pattern.append(if (c == '\\' || c == '[') "\\$c" else "$c")
                    }
                    expression.startsWith("**/", i) -> pattern.append("(?:.*/)?").also { i += 2 }
                    // A bare ** also crosses slashes; i++ here skips the second star.
                    expression.startsWith("**", i) -> pattern.append(".*").also { i++ }
                    c == '*' -> pattern.append("[^/]*")
                    c == '?' -> pattern.append("[^/]")
                    c == '[' -> {
                        inClass = true
                        pattern.append('[')
                        // A leading ! negates the class, as in shells.
                        if (expression.getOrNull(i + 1) == '!') pattern.append('^').also { i++ }
                    }
                    c == '{' -> pattern.append("(?:").also { inGroup = true }
                    // Braces do not nest; outside a group } and , are matched literally.
                    c == '}' && inGroup -> pattern.append(')').also { inGroup = false }
                    c == ',' && inGroup -> pattern.append('|')
                    // A trailing lone backslash falls through to else and is matched literally.
                    c == '\\' && i + 1 < expression.length -> pattern.append(Regex.escape("${expression[++i]}"))
                    else -> pattern.append(Regex.escape("$c"))
                }
                i++
            }
            // Case folding applies to the whole pattern, class ranges included.
            val options = if (caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)
            return GlobPattern(Regex(pattern.toString(), options))
        }
    }
}

/**
 * The whole string must match, not just part of it.
 */
public fun GlobPattern.glob(): (String) -> Boolean = { regex.matches(it) }

/**
 * Matches a text that contains every token, ignoring case.
 */
public fun tokens(tokens: Set<String>): (String) -> Boolean = { text ->
    tokens.all { text.contains(it, ignoreCase = true) }
}

/**
 * Accepts a path whose name the matcher accepts.
 */
public fun <Path> name(matcher: (String) -> Boolean): TraversalFilter<Path> =
    TraversalFilter { path, fs -> matcher(fs.name(path)) }

/**
 * Accepts a path whose absolute path string the matcher accepts.
 */
public fun <Path> absolute(matcher: (String) -> Boolean): TraversalFilter<Path> =
    TraversalFilter { path, fs -> matcher(fs.toAbsolutePathString(path)) }
