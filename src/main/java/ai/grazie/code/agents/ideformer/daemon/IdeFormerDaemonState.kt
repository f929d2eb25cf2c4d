package ai.grazie.code.agents.ideformer.daemon

import java.io.IOException
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlin.time.toJavaDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val START_ATTEMPTS = 3
private val START_TIMEOUT = 30.seconds
private val REQUEST_TIMEOUT = 2.seconds

/**
 * One client serves every health check; a connection slower than REQUEST_TIMEOUT (2 s) fails.
 */
private val httpClient = HttpClient.newBuilder().connectTimeout(REQUEST_TIMEOUT.toJavaDuration()).build()

/**
 * The IdeFormer server as last started by [manager]: its local port and auth token, its process and
 * the PID it reported. A state with no port is a stopped one.
 */
internal class IdeFormerDaemonState(
    private val manager: IdeFormerDaemonManager,
    val serverPort: Int? = null,
    val localAuthToken: String? = null,
    private val process: Process? = null,
    private val serverPid: Long? = null,
) {
    /** True when the server answers on its port and takes its local auth token. */
    fun isServiceRunning(): Boolean {
        // A stopped state has no server to ask.
        if (serverPort == null) return false
        // Loopback only; the token goes out as a bearer header.
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:$serverPort/health"))
            .header("Authorization", "Bearer $localAuthToken")
            .timeout(REQUEST_TIMEOUT.toJavaDuration())
            .build()
        // Only a 200 counts; a refused connection, a timeout or any other status reads as not
        // running.
        return runCatching { httpClient.send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200 }.getOrDefault(false)
    }

    /** Ends the server (the process with the PID it reported and the process started for it) and returns a stopped state. */
    fun tryStopService(): IdeFormerDaemonState {
        // The reported PID need not be the started process, so both are ended.
        serverPid?.let { ProcessHandle.of(it).ifPresent(ProcessHandle::destroy) }
        process?.destroy()
        // Waits up to START_TIMEOUT (30 s) for the started process to exit before the state is
        // dropped.
        process?.waitFor(START_TIMEOUT.inWholeSeconds, TimeUnit.SECONDS)
        return IdeFormerDaemonState(manager)
    }

    /**
     * Starts the server on [port] (a free local port by default) with this state's auth token, or a fresh one,
     * and waits for its started line; tries [START_ATTEMPTS] times, doubling the pause between tries.
     */
    suspend fun tryStartServiceWithBackoff(port: Int = ServerSocket(0).use { it.localPort }): IdeFormerDaemonState {
        // The system property wins over the environment variable; with neither set, this throws
        // IllegalStateException.
        val command = checkNotNull(System.getProperty(IDE_FORMER_SERVER_COMMAND_PROPERTY) ?: System.getenv(IDE_FORMER_SERVER_COMMAND_ENV)) {
            "IdeFormer server command is not set; set -D$IDE_FORMER_SERVER_COMMAND_PROPERTY=<command> or $IDE_FORMER_SERVER_COMMAND_ENV"
        }
        // A restart keeps the old token; only a state without one makes a fresh one.
        val token = localAuthToken ?: UUID.randomUUID().toString()
        // Pauses follow failed tries: 500 ms after the first, 1 s after the second, none after the
        // last.
        var pause = 500.milliseconds
        for (attempt in 1..START_ATTEMPTS) {
            val mark = TimeSource.Monotonic.markNow()
            val started = AtomicBoolean()
            val pid = AtomicLong()
            // Splits on whitespace, so no part can hold a quoted space; e.g. " srv  -v " runs
            // [srv, -v, --port, 8080].
            val process = ProcessBuilder(command.trim().split(Regex("\\s+")) + listOf("--port", "$port"))
                .apply { environment()[IDE_FORMER_LOCAL_AUTH_TOKEN_ENV] = token }
                .start()
            // Both pipes are drained on their own threads, so a full pipe cannot stall the server;
            // started and pid are passed to the stderr reader.
            reader { manager.readErrorStream(process, mark, started, pid) }
            reader { manager.readInputStream(process) }
            // Polls every 50 ms until started, until the process exits, or until 30 s pass.
            while (!started.get() && process.isAlive && mark.elapsedNow() < START_TIMEOUT) delay(50.milliseconds)
            // A PID of 0 means none was reported, so the state keeps null.
            if (started.get()) return IdeFormerDaemonState(manager, port, token, process, pid.get().takeIf { it > 0 })
            // Ends a server that hung or started too slowly before the next try reuses the same
            // port.
            process.destroy()
            logger.warn { "IdeFormer server did not start on port $port (attempt $attempt of $START_ATTEMPTS)" }
            if (attempt < START_ATTEMPTS) {
                delay(pause)
                pause *= 2
            }
        }
        // The port stays the one chosen on entry across all three tries.
        error("IdeFormer server did not start on port $port after $START_ATTEMPTS attempts")
    }
}

/** Runs a stream reader on a daemon thread that ends quietly when destroy() closes its stream under it. */
private fun reader(read: () -> Unit) = thread(isDaemon = true) {
    // destroy() closes the pipes under a reader, so its IOException is expected and only logged.
    try {
        read()
    } catch (e: IOException) {
        logger.debug { "IdeFormer server stream closed: ${e.message}" }
    }
}

/** Holds the [IdeFormerDaemonState] and lets one step at a time read and replace it. */
internal class IdeFormerDaemonStateManager(private var state: IdeFormerDaemonState) {
    /**
     * A coroutine Mutex, so a step may suspend while holding it; it is not reentrant, so a step
     * must not call back in.
     */
    private val mutex = Mutex()

    /**
     * The returned state is stored before the result is given back; if step throws, the old state
     * stays.
     */
    suspend fun <R> withStateLockResult(step: suspend (IdeFormerDaemonState) -> Pair<IdeFormerDaemonState, R>): R =
        mutex.withLock { step(state).let { (next, result) -> state = next; result } }
}
