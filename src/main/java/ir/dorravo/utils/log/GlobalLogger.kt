package ir.dorravo.utils.log

import ir.dorravo.log.Logger
import ir.dorravo.log.MetrixLogger

/**
 * The SDK's one logger.
 */
internal val logger: Logger = MetrixLogger
