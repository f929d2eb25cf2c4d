/*
 * Resolves the Grazie token and environment from JVM system properties, with the token falling
 * back to an environment variable. Both getters recompute on every access.
 */
package org.jetbrains.agents.workshop.base

import ai.jetbrains.code.prompt.executor.clients.grazie.koog.model.GrazieEnvironment
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(AgentsService::class.java)

object AgentsService {
    val grazieToken: String
        get() {
            val token = System.getProperty("JBAI_TOKEN") ?: System.getenv("JBAI_TOKEN")
            // An empty system property does not fall back to the environment variable, so it fails
            // here too.
            require(!token.isNullOrEmpty()) { "Grazie token is not set. Please set JBAI_TOKEN or pass -DJBAI_TOKEN=<token>." }
            return token
        }

    val grazieEnvironment: GrazieEnvironment
        get() {
            val env = System.getProperty("JBAI_ENVIRONMENT")?.lowercase()
            // Any other value, or none at all, selects Staging.
            val environment = when (env) {
                "production", "prod" -> GrazieEnvironment.Production
                else -> GrazieEnvironment.Staging
            }
            logger.info("Using Grazie environment: $environment")
            return environment
        }
}
