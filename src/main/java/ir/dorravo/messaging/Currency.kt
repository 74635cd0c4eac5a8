package ir.dorravo.messaging

/**
 * Currency of a revenue event.
 */
enum class Currency {
    IRR,
    USD,
    EUR
}
