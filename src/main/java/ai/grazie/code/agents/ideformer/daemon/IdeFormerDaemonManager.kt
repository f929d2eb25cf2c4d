/*
 * Runs a local server process and tracks it through IdeFormerDaemonState, changing that state only
 * under stateManager's lock: each step receives the current state and returns the next one.
 * startServiceIfNotRunning starts the server when needed, starts a periodic health check and
 * returns the local auth token. The health check restarts the server on its last known port when
 * it stops responding. stopService cancels the check and stops the server. The two reader methods
 * log the process's output, and stderr is also scanned for the server PID and a readiness line.
 */
package ai.grazie.code.agents.ideformer.daemon

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.cancellation.CancellationException
import kotlin.text.Charsets
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IdeFormerDaemonManager {
    private var healthCheckJob: Job? = null
    /**
     * With a SupervisorJob, one failed coroutine does not cancel the others in this scope.
     */
    private val cs = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val stateManager = IdeFormerDaemonStateManager(IdeFormerDaemonState(this))

    /**
     * Adapts a step that only returns a state to withStateLockResult by pairing that state with
     * Unit.
     */
    private suspend fun withStateLock(step: suspend (IdeFormerDaemonState) -> IdeFormerDaemonState) = stateManager.withStateLockResult { step(it) to Unit }

    // Restarts the server on the last known port when it no longer responds.
    private suspend fun healthCheckStep(scope: CoroutineScope, state: IdeFormerDaemonState): IdeFormerDaemonState {
        val port = state.serverPort
        if (port == null) {
            logger.warn { healthCheckPortMissingMessage() }
            // scope is the health-check coroutine itself. Cancelling it ends the loop at its next
            // delay, since without a port there is nothing to restart.
            scope.cancel()
            return state
        }
        if (state.isServiceRunning()) {
            return state
        }
        logger.warn { healthCheckRestartMessage() }
        state.tryStopService()
        return state.tryStartServiceWithBackoff(port)
    }

    private fun startHealthCheckJob() {
        healthCheckJob = cs.launch {
            while (true) {
                delay(HEALTH_CHECK_PERIOD)
                try {
                    withStateLock { state -> healthCheckStep(this, state) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    logger.error(e) { "Failed to perform IdeFormer server health check" }
                }
            }
        }
    }

    private suspend fun stopServiceStep(state: IdeFormerDaemonState): IdeFormerDaemonState {
        // This runs before the running check, so the loop stops even when the service is already
        // down.
        healthCheckJob?.cancel()
        if (!state.isServiceRunning()) return state
        return state.tryStopService()
    }

    suspend fun stopService() {
        withStateLock { oldState ->
            stopServiceStep(oldState)
        }
    }

    /**
     * Throws IllegalStateException when the state has no token.
     */
    private fun localAuthPair(state: IdeFormerDaemonState) = state to checkNotNull(state.localAuthToken) { "IdeFormer local auth token is not known in the current state" }

    /**
     * The health check is started only when this call actually starts the server.
     */
    suspend fun startServiceIfNotRunning(): String = stateManager.withStateLockResult { localAuthPair(if (it.isServiceRunning()) it else it.tryStartServiceWithBackoff().also { startHealthCheckJob() }) }

    fun readErrorStream(
        process: Process,
        mark: TimeSource.Monotonic.ValueTimeMark,
        ideFormerStarted: AtomicBoolean,
        serverPid: AtomicLong,
    ) {
        BufferedReader(InputStreamReader(process.errorStream, Charsets.UTF_8)).useLines { lines ->
            lines.forEach {
                logger.error { it }
                val pidMatch = IDE_FORMER_SERVER_PID_MESSAGE_PATTERN.find(it)
                if (pidMatch != null) {
                    // The first capture group must parse as a Long, or toLong throws.
                    serverPid.set(pidMatch.groupValues[1].toLong())
                    logger.info { "Found IdeFormer server process PID: $serverPid" }
                }
                if ("(Press CTRL+C to quit)" in it) {
                    // Elapsed time since mark in seconds with three decimals, such as 2.345s.
                    logger.info { "Started IdeFormer in ${mark.elapsedNow().toString(DurationUnit.SECONDS, 3)}" }
                    ideFormerStarted.set(true)
                }
            }
        }
    }

    fun readInputStream(process: Process) {
        BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8)).useLines { lines ->
            lines.forEach { logger.info { it } }
        }
    }

}
