/*
 * Stands in for the change-working-directory tool, whose execute always returns a fixed refusal
 * message and ignores its arguments.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

private class ChangeWorkingDirectoryTool : ComposioTools.FileTools.ChangeWorkingDirectory() {
    override suspend fun execute(args: Args): Result = Result(
        "Cannot change the working directory"
    )
}
