// Stand-in for JetBrains' ai.grazie auth model library, which no registry serves.
package ai.grazie.model.auth.v5

import ai.grazie.model.auth.GrazieAgent

/**
 * What a call signs in with: the user's [token] and, optionally, the calling agent.
 */
data class AuthData(val token: String, val grazieAgent: GrazieAgent? = null)
