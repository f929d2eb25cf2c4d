package ai.jetbrains.code.prompt.executor.clients.grazie.koog.model

/**
 * The JetBrains AI Platform deployment that prompts are sent to.
 */
enum class GrazieEnvironment {
    /**
     * The names come from the declarations, so renaming one changes its valueOf and name results.
     */
    Production,
    Staging,
}
