/*
 * Writes a SARIF report to disk after reshaping its first run in two passes. The first pass drops
 * results whose "confidence" property is below a threshold. The second realigns each thread-flow
 * location by searching for its snippet text in the referenced file near the reported line.
 * dumpResults drives both passes and calls updateLocation, then updateRegionFromSnippet, then
 * findBestInWindow, which uses the line-start index helpers to turn character offsets into 1-based
 * lines and columns. Each pass catches exceptions and falls back to its input, and relative URIs
 * resolve against the output file's parent directory.
 */
package org.jetbrains.agents.workshop.security.sarif

import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import workshop.security.sarif.SarifLocation
import workshop.security.sarif.SarifReport
import workshop.security.sarif.SarifRegion
import workshop.security.sarif.SarifResult
import workshop.security.sarif.SarifThreadFlowLocation
import workshop.security.sarif.StringOrStringList

suspend fun dumpResults(
    confidence: Int,
    outputPath: Path,
    sarifReport: SarifReport
) {
    // Optional confidence filtering at the SarifReport level
    val filtered: SarifReport = try {
        val firstRun = sarifReport.runs.firstOrNull()
        if (firstRun == null) sarifReport else {
            // Confidence is on a 0–10 scale. For example, 7 gives 0.7, so a result whose
            // confidence is "0.65" is dropped and one with "0.7" is kept.
            val threshold = confidence.toDouble() / 10.0
            fun resultConfidence(r: SarifResult): Double {
                // Reads a single string, or the first element of a list, as a double. Any other
                // value, or text that does not parse, counts as 0.0 and so passes only a threshold
                // of zero or less.
                fun fromValue(v: Any?): Double? = when (v) {
                    is StringOrStringList.S -> v.value.toDoubleOrNull()
                    is StringOrStringList.L -> v.value.firstOrNull()?.toDoubleOrNull()
                    else -> null
                }
                val fromProps = fromValue(r.properties["confidence"])
                return fromProps ?: 0.0
            }
            val keptResults = firstRun.results.filter { r -> resultConfidence(r) >= threshold }
            val newRun = firstRun.copy(results = keptResults)
            // Only the first run is kept in the copy, so any later runs in the input are dropped.
            sarifReport.copy(runs = listOf(newRun))
        }
    } catch (_: Exception) { sarifReport }

    // Adjust regions based on snippets
    val filteredWithFixedRegions: SarifReport = try {
        val firstRun = filtered.runs.firstOrNull()
        if (firstRun == null) filtered else {
            // Walks every code flow, thread flow and location. A location disappears when
            // updateLocation returns null, which happens when its snippet is not found near the
            // hinted line.
            val newResults = firstRun.results.map { r ->
                val newFlows = r.codeFlows.map { flow ->
                    val newTF = flow.threadFlows.map { tf ->
                        val newLocs = tf.locations.mapNotNull { tfl ->
                            val loc = updateLocation(outputPath, tfl.location) ?: return@mapNotNull null
                            SarifThreadFlowLocation(location = loc, kinds = tfl.kinds)
                        }
                        tf.copy(locations = newLocs)
                    }
                    flow.copy(threadFlows = newTF)
                }
                r.copy(codeFlows = newFlows)
            }
            val newRun = firstRun.copy(results = newResults)
            filtered.copy(runs = listOf(newRun))
        }
    } catch (_: Exception) { filtered }

    // Version and schema are always set here, whatever the input report carried.
    val reportWithVersionAndSchema = SarifReport(
        version = "2.1.0",
        `$schema` = "https://json.schemastore.org/sarif-2.1.0.json",
        runs = filteredWithFixedRegions.runs
    )

    // File I/O runs on the IO dispatcher. Parent directories are created first so that writeString
    // does not fail on a missing folder.
    withContext(Dispatchers.IO) {
        try {
            // Ensure parent directory exists
            outputPath.toAbsolutePath().normalize().parent?.let { parent ->
                Files.createDirectories(parent)
            }
            val json = Json.encodeToString(SarifReport.serializer(), reportWithVersionAndSchema)
            Files.writeString(outputPath, json)
        } catch (_: Exception) {
            // swallow write errors
        }
    }
}

// --- Helpers to align SARIF regions with actual file contents by searching snippets ---

private fun computeLineStarts(s: String): IntArray {
    // Records the offset of each line's first character, so index k belongs to line k+1. For
    // "a\nb\n" this gives [0,2,4], and the trailing newline counts as an extra empty line.
    val starts = ArrayList<Int>()
    starts.add(0)
    var i = 0
    while (true) {
        val nl = s.indexOf('\n', startIndex = i)
        if (nl == -1) break
        starts.add(nl + 1)
        i = nl + 1
    }
    return starts.toIntArray()
}

private fun lineOfOffset(lineStarts: IntArray, offset: Int): Int {
    // 1-based line number
    var lo = 0
    var hi = lineStarts.size - 1
    var ans = 0
    while (lo <= hi) {
        val mid = (lo + hi) ushr 1
        if (lineStarts[mid] <= offset) {
            ans = mid
            lo = mid + 1
        } else {
            hi = mid - 1
        }
    }
    return ans + 1
}

private fun columnOfOffset(offset: Int, lineStart: Int): Int = (offset - lineStart) + 1

private fun findBestInWindow(
    hintStartLine: Int,
    totalLines: Int,
    epsilonLines: Int,
    lineStarts: IntArray,
    content: String,
    snippet: String,
    hintStartCol: Int,
    hintEndLine: Int
): Int {
    // A hint line outside the file yields -1, and the caller then drops the location.
    if (hintStartLine !in 1..totalLines) return -1
    val startLineWin = maxOf(1, hintStartLine - epsilonLines)
    // The window holds every line of a snippet that starts within epsilonLines of the hint.
    val endLineWin = minOf(totalLines, hintStartLine + epsilonLines + snippet.count { it == '\n' })
    val startOffset = lineStarts[startLineWin - 1]
    // The window ends at the start of the line after endLineWin, or at the end of the content when
    // that is the last line.
    val endOffset = if (endLineWin < totalLines) lineStarts[endLineWin] else content.length
    val window = content.substring(startOffset, endOffset)

    var idx = 0
    var bestAbs = -1
    var bestStartLineDist = Int.MAX_VALUE
    var bestStartColDist = Int.MAX_VALUE
    var bestEndLineDist = Int.MAX_VALUE
    while (true) {
        // The search advances by one character, so overlapping occurrences are also considered.
        val found = window.indexOf(snippet, startIndex = idx)
        if (found < 0) break
        val absOffset = startOffset + found
        val sLine = lineOfOffset(lineStarts, absOffset)
        val sCol = columnOfOffset(absOffset, lineStarts[sLine - 1])
        val linesInSnippet = snippet.split('\n').size
        val eLine = sLine + linesInSnippet - 1
        val startLineDist = kotlin.math.abs(sLine - hintStartLine)
        val startColDist = kotlin.math.abs(sCol - hintStartCol)
        val endLineDist = kotlin.math.abs(eLine - hintEndLine)
        // Ranks matches by start-line distance, then end-line distance, then start-column
        // distance. On a full tie the earlier offset is kept.
        val better = (startLineDist < bestStartLineDist) ||
            (startLineDist == bestStartLineDist && endLineDist < bestEndLineDist) ||
            (startLineDist == bestStartLineDist && endLineDist == bestEndLineDist && startColDist < bestStartColDist)
        if (better) {
            bestAbs = absOffset
            bestStartLineDist = startLineDist
            bestStartColDist = startColDist
            bestEndLineDist = endLineDist
        }
        idx = found + 1
    }
    return bestAbs
}

private fun updateRegionFromSnippet(outputPath: Path, uri: String, region: SarifRegion): SarifRegion? {
    // A blank URI or snippet leaves the region unchanged.
    if (uri.isBlank() || region.snippet.text.isBlank()) return region
    val repoRoot = outputPath.toAbsolutePath().normalize().parent ?: return region
    val path = try {
        when {
            // file: URIs convert through URI, and relative paths are resolved against the output
            // file's parent directory.
            uri.startsWith("file:") -> Paths.get(URI(uri))
            else -> Paths.get(uri).let { if (it.isAbsolute) it else repoRoot.resolve(uri) }
        }
    } catch (_: Exception) { return region }
    val contentOriginal = try {
        // A missing or unreadable file also keeps the original region rather than dropping it.
        if (!Files.exists(path)) return region
        Files.readString(path)
    } catch (_: Exception) { return region }

    // Normalize newlines for robust matching
    fun String.normalizeNewlines(): String = this.replace("\r\n", "\n").replace('\r', '\n')
    val content = contentOriginal.normalizeNewlines()
    val snippet = region.snippet.text.normalizeNewlines()

    // Build line start index
    val lineStarts = computeLineStarts(content)
    val totalLines = lineStarts.size

    // Epsilon range (lines) to restrict search
    val epsilonLines = 3

    val hintStartLine = region.startLine
    val hintEndLine = region.endLine
    val hintStartCol = region.startColumn

    // Try aligning using the best occurrence within window
    val startOffset = findBestInWindow(
        hintStartLine = hintStartLine,
        totalLines = totalLines,
        epsilonLines = epsilonLines,
        lineStarts = lineStarts,
        content = content,
        snippet = snippet,
        hintStartCol = hintStartCol,
        hintEndLine = hintEndLine
    )
    // Null tells updateLocation to drop this location.
    if (startOffset < 0) return null

    val startLine = lineOfOffset(lineStarts, startOffset)
    val startColumn = columnOfOffset(startOffset, lineStarts[startLine - 1])
    val snippetLines = snippet.split('\n')
    val linesInSnippet = snippetLines.size
    val endLine = startLine + linesInSnippet - 1
    // The end column is one past the last character. "foo" starting at column 5 ends at 8, and on
    // a multi-line snippet it is the last line's length plus 1.
    val endColumn = if (linesInSnippet == 1) {
        startColumn + snippetLines[0].length
    } else {
        snippetLines.last().length + 1
    }

    // Update region coordinates (do not mutate snippet text)
    return region.copy(
        startLine = startLine,
        startColumn = startColumn,
        endLine = endLine,
        endColumn = endColumn
    )
}

private fun updateLocation(outputPath: Path, location: SarifLocation): SarifLocation? {
    val pl = location.physicalLocation
    val updatedRegion = updateRegionFromSnippet(outputPath, pl.artifactLocation.uri, pl.region) ?: return null
    // Returns the original object when nothing moved, so only changed locations are copied.
    return if (updatedRegion == pl.region) location
    else location.copy(physicalLocation = pl.copy(region = updatedRegion))
}
