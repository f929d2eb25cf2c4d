package org.jetbrains.agents.workshop.security

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals

/** Runs git in [dir] for a test, failing the test when git fails. */
fun git(dir: Path, vararg args: String): String {
    // The -c options give commits an author, so commit works even with no global git identity set.
    val process = ProcessBuilder("git", "-c", "user.name=Test", "-c", "user.email=test@example.com", *args)
        .directory(dir.toFile()).redirectErrorStream(true).start()
    // All output is read before waitFor, so a full pipe cannot stall git. Errors are merged into
    // it and become the failure message.
    val out = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), out)
    return out
}

/** Writes [files] (relative path to text) under [dir] and commits them with [message]. */
fun commit(dir: Path, message: String, vararg files: Pair<String, String>) {
    for ((name, text) in files) {
        // Parent folders are created first, so names like app/find.py work.
        dir.resolve(name).also { it.parent.createDirectories() }.writeText(text)
    }
    git(dir, "add", "-A")
    git(dir, "commit", "-q", "-m", message)
}
