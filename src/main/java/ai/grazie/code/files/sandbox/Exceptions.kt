/*
 * Throws sandbox exceptions that name the path; because they return Nothing, callers can use them
 * in expressions.
 */
package ai.grazie.code.files.sandbox

public fun <Path> outOfSandbox(path: Path): Nothing {
    throw OutOfSandboxAccessException("File $path is outside sandbox")
}

public fun <Path> notPresentInSandbox(path: Path): Nothing {
    throw FileNotPresentInSandboxException("File $path is not present in sandbox")
}
