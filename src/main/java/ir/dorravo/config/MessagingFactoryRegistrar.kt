/*
 * Moshi builder enhancer, usable with MetrixMoshi.enhance, that registers
 * MessagingJsonAdapterFactory.
 */
package ir.dorravo.config

import com.squareup.moshi.Moshi

class MessagingFactoryRegistrar() : (Moshi.Builder) -> Unit {
    override fun invoke(builder: Moshi.Builder) {
        builder.add(MessagingJsonAdapterFactory)
    }
}
