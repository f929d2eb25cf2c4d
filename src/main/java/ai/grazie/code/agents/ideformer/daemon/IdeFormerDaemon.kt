package ai.grazie.code.agents.ideformer.daemon

import io.github.oshai.kotlinlogging.KotlinLogging
import kotlin.time.Duration.Companion.seconds

/** System property naming the command that starts the IdeFormer server; the port is appended as `--port N`. */
const val IDE_FORMER_SERVER_COMMAND_PROPERTY = "ideformer.server.command"

/** Environment variable read when [IDE_FORMER_SERVER_COMMAND_PROPERTY] is not set. */
const val IDE_FORMER_SERVER_COMMAND_ENV = "IDEFORMER_SERVER_COMMAND"

/** Environment variable that gives the started server its local auth token. */
const val IDE_FORMER_LOCAL_AUTH_TOKEN_ENV = "IDEFORMER_LOCAL_AUTH_TOKEN"

/**
 * Shared logger for the daemon state and its stream reader threads.
 */
internal val logger = KotlinLogging.logger("IdeFormerDaemon")

/**
 * Five seconds between health checks of the running server.
 */
internal val HEALTH_CHECK_PERIOD = 5.seconds

/** The server's stderr line that carries its PID, e.g. `INFO:     Started server process [4242]`. */
internal val IDE_FORMER_SERVER_PID_MESSAGE_PATTERN = Regex("""Started server process \[(\d+)]""")

/**
 * Message for a state with no port, which leaves nothing to check or restart.
 */
internal fun healthCheckPortMissingMessage() = "IdeFormer server port is not known; stopping the health check"

/**
 * Message for an unanswered health check; the restart reuses the last port.
 */
internal fun healthCheckRestartMessage() = "IdeFormer server does not answer; restarting it on its last port"
