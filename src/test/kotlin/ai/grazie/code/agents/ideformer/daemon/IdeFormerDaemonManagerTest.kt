package ai.grazie.code.agents.ideformer.daemon

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.io.path.Path
import kotlin.streams.toList
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.TimeSource
import kotlinx.coroutines.runBlocking

class IdeFormerDaemonManagerTest {
    private val manager = IdeFormerDaemonManager()

    /**
     * This runs before every test, so a test that overrides the property only affects itself; stop
     * clears the property afterwards.
     */
    @BeforeTest
    fun pointAtStandIn() {
        System.setProperty(IDE_FORMER_SERVER_COMMAND_PROPERTY, "python3 ${Path("stubs/ideformer/ideformer_server.py").toAbsolutePath()}")
    }

    /**
     * stopService comes first, so the health check cannot bring back a server that destroyForcibly
     * then kills.
     */
    @AfterTest
    fun stop() {
        runBlocking { manager.stopService() }
        servers().forEach { it.destroyForcibly() }
        System.clearProperty(IDE_FORMER_SERVER_COMMAND_PROPERTY)
    }

    @Test
    fun `start returns a token and reads the PID, a second start gives the same token and starts nothing`() {
        // Stderr is captured only around the first start, because the manager logs the server PID
        // there; the next lines check that PID against the real child process.
        val (token, log) = capturingStderr { runBlocking { manager.startServiceIfNotRunning() } }
        val server = servers().single()
        assertTrue(token.isNotBlank())
        assertContains(log, "Found IdeFormer server process PID: ${server.pid()}")

        // The second start must return the same token and leave the same single process running.
        assertEquals(token, runBlocking { manager.startServiceIfNotRunning() })
        assertEquals(listOf(server), servers())
    }

    @Test
    fun `the health check brings a killed server back on the same port`() {
        val token = runBlocking { manager.startServiceIfNotRunning() }
        val killed = servers().single()
        // The port is read from the killed process's command line, so the restarted one can be
        // checked against it.
        val port = killed.port()
        killed.destroyForcibly()
        killed.onExit().get()

        // Polls every 100 ms for up to three health-check periods for a new child. single() then
        // fails if none or several have appeared.
        val deadline = TimeSource.Monotonic.markNow() + HEALTH_CHECK_PERIOD * 3
        while (servers().isEmpty() && deadline.hasNotPassedNow()) Thread.sleep(100)
        val restarted = servers().single()
        assertEquals(port, restarted.port())
        assertEquals(token, runBlocking { manager.startServiceIfNotRunning() })
        assertEquals(listOf(restarted), servers())
    }

    @Test
    fun `stopService leaves no server process, and a stop after a kill keeps the health check from restarting it`() {
        runBlocking { manager.startServiceIfNotRunning() }
        val server = servers().single()

        runBlocking { manager.stopService() }
        assertFalse(server.isAlive)
        assertEquals(emptyList(), servers())

        runBlocking { manager.startServiceIfNotRunning() }
        // This time the server is killed before stopService, so stop meets a dead process. The
        // sleep of two health-check periods gives a restart the chance to happen if stop had not
        // switched the health check off.
        servers().single().apply { destroyForcibly() }.onExit().get()
        runBlocking { manager.stopService() }
        Thread.sleep((HEALTH_CHECK_PERIOD * 2).inWholeMilliseconds)
        assertEquals(emptyList(), servers())
    }

    @Test
    fun `a server that exits at once fails the start after its attempts, and its stream readers end quietly`() {
        // The command "false" exits at once, so every start attempt fails and the start must throw
        // IllegalStateException. The swapped handler collects exceptions thrown on the
        // stream-reader threads. The 200 ms sleep lets those threads finish before the original
        // handler is restored.
        System.setProperty(IDE_FORMER_SERVER_COMMAND_PROPERTY, "false")
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught += e } }
        try {
            assertFailsWith<IllegalStateException> { runBlocking { manager.startServiceIfNotRunning() } }
            Thread.sleep(200)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList(), uncaught)
    }

    @Test
    fun `readErrorStream takes the PID and the started mark from recorded lines, and only from them`() {
        val started = AtomicBoolean()
        val pid = AtomicLong()
        // A line without the started-process marker leaves the PID at 0 and the started flag
        // false.
        manager.readErrorStream(recorded("INFO:     Waiting for application startup.\n"), TimeSource.Monotonic.markNow(), started, pid)
        assertEquals(0, pid.get())
        assertFalse(started.get())

        // Together these two lines must set the PID to 4242 and set the started flag.
        val lines = "INFO:     Started server process [4242]\nINFO:     IdeFormer stand-in running on http://127.0.0.1:8000 (Press CTRL+C to quit)\n"
        manager.readErrorStream(recorded(lines), TimeSource.Monotonic.markNow(), started, pid)
        assertEquals(4242, pid.get())
        assertTrue(started.get())
    }

    /** The stand-in servers this JVM has running. */
    private fun servers() =
        ProcessHandle.current().children().filter { it.isAlive && "ideformer_server.py" in it.info().commandLine().orElse("") }.toList()

    /**
     * Takes the argument that follows --port in the process's command line.
     */
    private fun ProcessHandle.port() = info().arguments().get().let { it[it.indexOf("--port") + 1] }

    /**
     * A fake Process whose stderr yields the given text and whose other streams are empty, so
     * readErrorStream can read recorded output without starting a server.
     */
    private fun recorded(stderr: String) = object : Process() {
        override fun getErrorStream() = stderr.byteInputStream()
        override fun getInputStream() = InputStream.nullInputStream()
        override fun getOutputStream() = OutputStream.nullOutputStream()
        override fun waitFor() = 0
        override fun exitValue() = 0
        override fun destroy() {}
    }

    /**
     * Swaps System.err for an autoflushing buffer while block runs and restores it even when block
     * throws. The block's result is returned together with the captured text.
     */
    private fun <T> capturingStderr(block: () -> T): Pair<T, String> {
        val stderr = System.err
        val captured = ByteArrayOutputStream()
        System.setErr(PrintStream(captured, true))
        try {
            return block() to captured.toString()
        } finally {
            System.setErr(stderr)
        }
    }
}
