// Stand-in for JetBrains' ai.grazie cloud model library, which no registry serves.
package ai.grazie.model.cloud

/**
 * Whose token signs the calls in.
 */
enum class AuthType {
    User,
}
