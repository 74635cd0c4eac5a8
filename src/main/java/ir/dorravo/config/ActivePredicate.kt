package ir.dorravo.config

import h.b.a.d.g_2

object ActivePredicate : g_2<Any?> {
    /**
     * Accepts only true. A null or non-Boolean input makes the cast throw.
     */
    override fun a(ignored: Any?): Boolean = ignored as Boolean
}
