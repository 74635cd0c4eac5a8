/*
 * Holds a possibly null value, with equality and hashing based only on the wrapped value.
 */
package ir.dorravo.rx

internal class Optional<M>(val value: M?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Optional<*>) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        // A null value hashes to 0 through Kotlin's Any?.hashCode extension.
        return value.hashCode()
    }

    override fun toString(): String {
        return "Optional(value=$value)"
    }
}
