/*
 * Declares a generic interface over a Path type parameter, with no members.
 */
package ai.grazie.code.agents.tools.registry.tools.composio

interface WordSearchProvider<Path>
