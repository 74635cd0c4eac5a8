/*
 * Holds a replaceable Moshi from which callers take JSON adapters. The default instance registers
 * the internal factories, two polymorphic factories keyed on a "type" field for the live and
 * stored event hierarchies, and a date adapter. enhance rebuilds Moshi from the current instance
 * with extra registrations and swaps the field, so adapters fetched before an enhance call keep
 * the old instance's behavior.
 */
package ir.dorravo.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ir.dorravo.dispatch.BaseEvent
import ir.dorravo.dispatch.StoredEventBase
import ir.dorravo.internal.DateAdapter
import ir.dorravo.internal.InternalMoshiFactory
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.utils.moshi.RuntimeJsonAdapterFactory
import ir.dorravo.utils.utilsMoshiFactory
import java.lang.reflect.Type

/**
 * Metrix wrapper around Moshi; it's possible to enhance it via factories
 */
class MetrixMoshi(var moshi: Moshi) {

    /**
     * Builds the default Moshi with the internal factories, the polymorphic event adapters,
     * DateAdapter and, last, the Kotlin reflection adapters.
     */
    constructor() : this(createMoshi())

    /**
     * The lookup uses whatever Moshi the field holds at call time, so the result reflects earlier
     * enhance calls.
     */
    fun <T> adapterFor(javaClass: Class<T>): JsonAdapter<T> = moshi.adapter(javaClass)
    /**
     * T is not checked against javaType, so a mismatched T only fails once the adapter's values
     * are used.
     */
    fun <T> adapterForType(javaType: Type): JsonAdapter<T> = moshi.adapter<T>(javaType)

    fun enhance(enhancer: (Moshi.Builder) -> Unit) {
        val newBuilder = moshi.newBuilder()
        enhancer(newBuilder)
        moshi = newBuilder.build()
    }

    companion object {
        /**
         * Live and stored hierarchies share the same labels, so the class asked for, BaseEvent or
         * StoredEventBase, decides which subtype a given JSON "type" value builds.
         */
        private fun createMoshi(): Moshi =
            Moshi.Builder()
                .add(InternalMoshiFactory()).add(utilsMoshiFactory).add(
                    RuntimeJsonAdapterFactory
                        .of(BaseEvent::class.java, "type")
                        .apply {
                            // Labels come from EventType.toString(), so changing it breaks reading
                            // JSON written with the earlier labels.
                            withSubtype(SessionStartEvent::class.java, EventType.SESSION_START.toString())
                            withSubtype(SessionStopEvent::class.java, EventType.SESSION_STOP.toString())
                            withSubtype(CustomEvent::class.java, EventType.CUSTOM.toString())
                            withSubtype(SystemEvent::class.java, EventType.SYSTEM.toString())
                            withSubtype(Revenue::class.java, EventType.REVENUE.toString())
                        }
                )
                .add(
                    RuntimeJsonAdapterFactory
                        .of(StoredEventBase::class.java, "type")
                        .apply {
                            // A JSON object labelled with EventType.SESSION_START becomes
                            // SessionStartParcelEvent when read as StoredEventBase, but
                            // SessionStartEvent when read as BaseEvent.
                            withSubtype(
                                SessionStartParcelEvent::class.java,
                                EventType.SESSION_START.toString()
                            )
                            withSubtype(
                                SessionStopParcelEvent::class.java,
                                EventType.SESSION_STOP.toString()
                            )
                            withSubtype(CustomParcelEvent::class.java, EventType.CUSTOM.toString())
                            withSubtype(SystemParcelEvent::class.java, EventType.SYSTEM.toString())
                            withSubtype(ParcelRevenue::class.java, EventType.REVENUE.toString())
                        }
                )
                .add(DateAdapter())
                // Kotlin classes with no adapter of their own, consulted after all others.
                .addLast(KotlinJsonAdapterFactory())
                .build()
    }
}
