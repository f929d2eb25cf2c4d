// Stand-in for JetBrains' ai.grazie HTTP client library, which no registry serves. There is no
// network here: a client only carries the sign-in data to the gateway client, which hands each
// call to the in-process platform stand-in.
package ai.grazie.client.common

import ai.grazie.model.auth.v5.AuthData

/**
 * A client that calls the platform; [authData] is what each call signs in with, or null.
 */
interface SuspendableHTTPClient {
    val authData: AuthData? get() = null

    /**
     * Signs every call of [client] in with [authData].
     */
    class WithV5(client: SuspendableHTTPClient, override val authData: AuthData) : SuspendableHTTPClient by client
}

/**
 * Wraps [client] for retries with backoff; the in-process platform never fails transiently, so
 * calls pass straight through.
 */
class SuspendableClientWithBackoff(client: SuspendableHTTPClient) : SuspendableHTTPClient by client
