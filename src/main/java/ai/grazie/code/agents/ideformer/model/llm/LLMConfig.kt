package ai.grazie.code.agents.ideformer.model.llm

/**
 * Base of the settings an agent uses to reach its LLM.
 */
public abstract class LLMConfig
