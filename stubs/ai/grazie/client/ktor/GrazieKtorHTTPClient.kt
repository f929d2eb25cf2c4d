// Stand-in for JetBrains' ai.grazie Ktor client library, which no registry serves.
package ai.grazie.client.ktor

import ai.grazie.client.common.SuspendableHTTPClient

object GrazieKtorHTTPClient {
    /**
     * The plain client without sign-in data; it opens no connection.
     */
    object Client {
        val default: SuspendableHTTPClient = object : SuspendableHTTPClient {}
    }
}
