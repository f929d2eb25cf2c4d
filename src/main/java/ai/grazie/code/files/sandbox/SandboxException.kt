/*
 * Exceptions for sandboxed file access; the sealed base lets one catch clause handle both the
 * out-of-sandbox and the file-not-present case.
 */
package ai.grazie.code.files.sandbox

public sealed class SandboxException(message: String) : Exception(message)

public class OutOfSandboxAccessException(message: String) : SandboxException(message)

public class FileNotPresentInSandboxException(message: String) : SandboxException(message)
