package ai.grazie.code.agents.tools.registry.tools.composio

/**
 * Stub implementation that always returns an empty result.
 */
private class GitPatchTool : ComposioTools.FileTools.GitPatch() {

    /**
     * Ignores args and returns a default Result.
     */
    override suspend fun execute(args: Args): Result {
        return Result()
    }
}
