// Stand-in for JetBrains' ai.grazie auth model library, which no registry serves.
package ai.grazie.model.auth

/**
 * Names the client program that calls the platform; the project only passes it on, so it has no members here.
 */
class GrazieAgent
