package ai.grazie.code.agents.core

/**
 * True for values above zero.
 */
public fun Int.isPositive(): Boolean = this > 0
