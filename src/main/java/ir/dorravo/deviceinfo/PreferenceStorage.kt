/*
 * Keeps app settings and stored collections in Android SharedPreferences and batches their writes.
 * Typed property delegates read through a pending-value map that holds writes not yet flushed.
 * List and map wrappers hold their whole content in memory, decode it from JSON with Moshi and
 * encode it back, and mark themselves dirty on each change. Every write signals saveDebouncer, and
 * after 500 ms with no further signal one editor receives the dirty collections, the pending
 * values and the removed keys, then applies them. Collections are registered by preference key, so
 * asking again for the same key returns the same object.
 */
package ir.dorravo.deviceinfo

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.jakewharton.rxrelay3.PublishRelay
import ir.dorravo.config.MetrixMoshi
import ir.dorravo.config.cpuScheduler
import ir.dorravo.config.keepDoing
import ir.dorravo.config.scheduleCpu
import ir.dorravo.log.MetrixLogger
import kotlin.reflect.KProperty
import java.util.concurrent.TimeUnit

internal class PreferenceStorage(
    private val moshi: MetrixMoshi,
    private val sharedPreferences: SharedPreferences
) {
    /**
     * Implemented by collections that save themselves in the batched flush. writeTo is called on
     * every flush whether or not anything changed, so each implementation decides for itself
     * whether to write.
     */
    interface Persistable {
        fun writeTo(editor: SharedPreferences.Editor)
    }

    /**
     * Registered collections, keyed by their preference key; lists and maps share this one key
     * space.
     */
    private val persisters = mutableMapOf<String, Persistable>()
    /**
     * Each accepted value restarts the debounce window, and the Boolean itself is never read. It
     * is internal so other code can force a flush, as hasExpiredEntries requires.
     */
    internal val saveDebouncer = PublishRelay.create<Boolean>()
    /**
     * One adapter serves every StoredMap's expiry table and is built on first use. java.lang.Long
     * names the boxed class, since a Kotlin Long class literal would be the primitive long.
     */
    private val expiryAdapter = lazy {
        val expiryType = Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            java.lang.Long::class.java
        )
        moshi.adapterForType<MutableMap<String, Long>>(expiryType)
    }

    init {
        // Pending changes are written to the shared preferences in batches
        val timeTillReactivation = 500L
        // With writes at 0, 200 and 400 ms, the timer restarts each time and a single flush runs
        // near 900 ms, so a burst of changes costs one editor apply.
        saveDebouncer
            .debounce(timeTillReactivation, TimeUnit.MILLISECONDS, cpuScheduler())
            .observeOn(cpuScheduler())
            .keepDoing(arrayOf("Utils")) {
                val editor = sharedPreferences.edit()
                // Persisters are written first, and each one skips itself unless it is dirty.
                persisters.forEach {
                    it.value.writeTo(editor)
                }
                // Only these five types are written. Every shown caller of putPending passes a
                // String, Int or Boolean, and object preferences pass their JSON as a String.
                pendingValues.forEach { (key, value) ->
                    when (value) {
                        is String -> editor.putString(key, value)
                        is Int -> editor.putInt(key, value)
                        is Long -> editor.putLong(key, value)
                        is Boolean -> editor.putBoolean(key, value)
                        is Float -> editor.putFloat(key, value)
                    }
                }
                removedKeys.forEach {
                    editor.remove(it)
                }
                editor.apply()
                // Clearing after apply lets reads fall back to SharedPreferences, which apply has
                // already updated in memory.
                pendingValues.clear()
                removedKeys.clear()
            }
    }

    /**
     * Each property access goes through readValue or writeValue, so the delegate caches nothing of
     * its own.
     */
    fun stringPreference(key: String, default: String): PropertyDelegate<String> =
        StringPreference(key, default)

    inner class StringPreference(
        private val key: String,
        private val defaultValue: String,
    ) : PropertyDelegate<String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String = readValue()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = writeValue(value)

        // The lookup order is a removed key first, which yields the default, then an unflushed
        // pending write, then the stored value. A pending value is used only if it has this type.
        fun readValue() = when {
            key in removedKeys -> defaultValue
            else -> (
                pendingValues[key] as? String
                    ?: sharedPreferences.getString(key, defaultValue)
            ) ?: defaultValue
        }

        fun writeValue(value: String) = putPending(key, value)
    }

    fun intPreference(key: String, defaultValue: Int): PropertyDelegate<Int> =
        IntPreference(key, defaultValue)

    inner class IntPreference(
        private val key: String,
        private val defaultValue: Int,
    ) : PropertyDelegate<Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Int = readValue()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) = writeValue(value)

        fun readValue() = when {
            key in removedKeys -> defaultValue
            else -> (
                pendingValues[key] as? Int
                    ?: sharedPreferences.getInt(key, defaultValue)
            ) ?: defaultValue
        }

        fun writeValue(value: Int) = putPending(key, value)
    }

    fun booleanPreference(key: String, defaultValue: Boolean): PropertyDelegate<Boolean> =
        BooleanPreference(key, defaultValue)

    inner class BooleanPreference(
        private val key: String,
        private val defaultValue: Boolean,
    ) : PropertyDelegate<Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = readValue()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = writeValue(value)

        // Shares the lookup in getBoolean with outside callers.
        fun readValue() = getBoolean(key, defaultValue)

        fun writeValue(value: Boolean) = putPending(key, value)
    }

    /**
     * The adapter is left null, so ObjectPreference builds one from objectClass on every read and
     * every write.
     */
    fun <T> objectPreference(key: String, defaultValue: T, objectClass: Class<T>): PropertyDelegate<T> =
        ObjectPreference(key, defaultValue, null, objectClass)

    inner class ObjectPreference<T>(
        private val key: String,
        private val defaultValue: T,
        private val adapter: JsonAdapter<T>?,
        private val valueType: Class<T>?,
    ) : PropertyDelegate<T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = readValue()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = writeValue(value)

        // The JSON text is taken from pending writes first, then from SharedPreferences. Missing
        // text gives the default, and a parse failure is logged and also gives the default.
        fun readValue(): T = try {
            val value = pendingValues[key] as? String
                ?: sharedPreferences.getString(key, null)
            when {
                value == null -> defaultValue
                else -> {
                    // Reads use a lenient adapter, while writes below use the plain one. A null
                    // valueType returns the default from the whole function.
                    val adapter =
                        adapter ?: moshi
                            .adapterFor(valueType ?: return defaultValue)
                            .lenient()
                    adapter.fromJson(value) ?: defaultValue
                }
            }
        } catch (e: Exception) {
            MetrixLogger.logThrowable("Utils", e)
            defaultValue
        }

        // Stores the encoded JSON as a pending String. With no valueType nothing is written, and
        // an encoding error is only logged.
        fun writeValue(value: T): Unit = try {
            val adapter =
                adapter ?: moshi
                    .adapterFor(valueType ?: return)
            putPending(key, adapter.toJson(value))
        } catch (e: Exception) {
            MetrixLogger.logThrowable("Utils", e)
        }
    }

    /**
     * A mutable list persisted as one JSON array under preferenceKey. Its contents are decoded on
     * first access and kept in memory, each mutating call marks it dirty and signals the
     * debouncer, and the next flush re-encodes the whole list.
     */
    inner class StoredList<T>(
        private val preferenceKey: String,
        private val valueType: Class<T>
    ) : ResettableList<T>, Persistable {
        private val listAdapter = lazy {
            moshi.adapterForType<List<T>>(Types.newParameterizedType(List::class.java, valueType))
        }
        /**
         * Set by reset and cleared by writeTo, so an unchanged list adds nothing to a flush.
         */
        private var dirty = false

        fun getItems(): MutableList<T> = itemsLazy.value

        /**
         * Marks the list for saving; all mutators below call it after changing the items.
         */
        override fun reset() {
            dirty = true
            saveDebouncer.accept(true)
        }

        override fun writeTo(editor: SharedPreferences.Editor) {
            if (dirty) {
                // toList encodes a copy of the current items rather than the live list.
                editor.putString(preferenceKey, listAdapter.value.toJson(getItems().toList()))
                dirty = false
            }
        }

        override fun add(element: T): Boolean {
            return getItems().add(element).also { reset() }
        }

        override fun addAll(index: Int, elements: Collection<T>): Boolean {
            return getItems().addAll(index, elements).also { reset() }
        }

        override fun addAll(elements: Collection<T>): Boolean {
            return getItems().addAll(elements).also { reset() }
        }

        override fun add(index: Int, element: T) {
            return getItems().add(index, element).also { reset() }
        }

        override fun clear() {
            return getItems().clear().also { reset() }
        }

        override fun contains(element: T): Boolean = getItems().contains(element)

        override fun containsAll(elements: Collection<T>): Boolean = getItems().containsAll(elements)

        override fun get(index: Int): T = getItems()[index]

        override fun indexOf(element: T): Int = getItems().indexOf(element)

        override fun isEmpty(): Boolean = getItems().isEmpty()

        /**
         * Changes made through this iterator, through listIterator or through subList do not call
         * reset. They are saved only by a flush that finds the list dirty for another reason.
         */
        override fun iterator(): MutableIterator<T> = getItems().iterator()

        override fun lastIndexOf(element: T): Int = getItems().lastIndexOf(element)

        override fun listIterator(): MutableListIterator<T> = getItems().listIterator()

        override fun listIterator(index: Int): MutableListIterator<T> = getItems().listIterator(index)

        override fun remove(element: T): Boolean {
            return getItems().remove(element).also { reset() }
        }

        override fun removeAt(index: Int): T {
            return getItems().removeAt(index).also { reset() }
        }

        override fun removeAll(elements: Collection<T>): Boolean {
            return getItems().removeAll(elements).also { reset() }
        }

        override fun retainAll(elements: Collection<T>): Boolean {
            return getItems().retainAll(elements).also { reset() }
        }

        override fun set(index: Int, element: T): T {
            return getItems().set(index, element).also { reset() }
        }

        override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> = getItems().subList(fromIndex, toIndex)

        override fun toString(): String = getItems().toString()

        override val size: Int get() = getItems().size

        /**
         * This is a lazy holder, so SharedPreferences is read only when the items are first
         * needed. A missing key gives an empty list, and unreadable JSON is logged and also gives
         * an empty list, which the next save writes over.
         */
        private val itemsLazy = lazy {
            val savedValue = sharedPreferences.getString(preferenceKey, null)
            if (savedValue == null) {
                ArrayList()
            } else {
                try {
                    (listAdapter.value.fromJson(savedValue) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    MetrixLogger.logThrowable("Utils", e)
                    ArrayList()
                }
            }
        }
    }

    /**
     * A map persisted as a JSON object under preferenceKey, with a second JSON object of deadlines
     * under preferenceKey plus "_expire". With an expiration, each put records an absolute
     * deadline in epoch milliseconds. Entries are dropped only when a flush finds the map dirty,
     * so get can still return an entry past its deadline until then.
     */
    inner class StoredMap<T>(
        private val preferenceKey: String,
        private val valueType: Class<T>,
        private val expiration: Time?
    ) : StringKeyedMap<T>, Persistable {
        private val mapAdapter = lazy {
            moshi.adapterForType<Map<String, T>>(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    valueType
                )
            )
        }
        private var dirty = false

        fun markDirty() {
            dirty = true
            saveDebouncer.accept(true)
        }

        override fun writeTo(editor: SharedPreferences.Editor) {
            if (dirty) {
                val currentTime = System.currentTimeMillis()
                // With an expiration of 60 s, a put at 1,000,000 ms stores 1,060,000. A flush at
                // 1,060,000 ms or later removes both the value and its deadline before encoding.
                val expiredItems =
                    getExpiries().filter { currentTime >= it.value }.mapTo(mutableSetOf(), { it.key })
                if (expiredItems.isNotEmpty()) {
                    expiredItems.forEach {
                        getExpiries().remove(it)
                        getValues().remove(it)
                    }
                }
                editor.putString(preferenceKey, mapAdapter.value.toJson(getValues()))
                // Deadlines are saved alongside the values so that expiriesLazy reloads them in a
                // later session.
                editor.putString(preferenceKey + "_expire", expiryAdapter.value.toJson(getExpiries()))
                dirty = false
            }
        }

        private fun getExpiries(): MutableMap<String, Long> = expiriesLazy.value

        private val expiriesLazy = lazy {
            val savedExpiries = sharedPreferences.getString(preferenceKey + "_expire", null)
            if (savedExpiries == null) {
                mutableMapOf()
            } else {
                try {
                    expiryAdapter.value.fromJson(savedExpiries)?.toMutableMap() ?: mutableMapOf()
                } catch (e: Exception) {
                    MetrixLogger.logThrowable("Utils", e)
                    mutableMapOf()
                }
            }
        }

        private fun getValues(): MutableMap<String, T> = valuesLazy.value

        fun hasExpiredEntries(): Boolean {
            // A map built without an expiration always reports false, even if saved deadlines
            // exist.
            expiration ?: return false
            val currentTime = System.currentTimeMillis()
            val result = getExpiries().any { currentTime >= it.value }
            if (result) {
                // This only sets the flag. The caller must call saveDebouncer.accept(true) for the
                // purge in writeTo to run.
                dirty = true
            }
            return result
        }

        override fun clear() {
            return getValues().clear().also {
                getExpiries().clear()
                markDirty()
            }
        }

        override fun containsKey(key: String): Boolean = getValues().containsKey(key)

        override fun containsValue(value: T): Boolean = getValues().containsValue(value)

        override val entries: MutableSet<MutableMap.MutableEntry<String, T>>
            get() = getValues().entries

        override fun get(key: String): T? = getValues().get(key)

        override fun isEmpty(): Boolean = getValues().isEmpty()

        override val keys: MutableSet<String>
            get() = getValues().keys

        /**
         * Each put, even of an existing key, pushes its deadline out to now plus the expiration.
         * Without an expiration, any earlier deadline for the key is left as it is.
         */
        override fun put(key: String, value: T): T? {
            return getValues().put(key, value).also {
                expiration?.let {
                    getExpiries().put(key, System.currentTimeMillis() + it.toMilliseconds())
                }
                markDirty()
            }
        }

        override fun putAll(from: Map<out String, T>) {
            return getValues().putAll(from).also {
                // One timestamp serves the whole batch, so all keys in from get the same deadline.
                val timeStamp = System.currentTimeMillis()
                expiration?.let {
                    // Reset new items expire time
                    from.forEach {
                        getExpiries().put(it.key, expiration.toMilliseconds() + timeStamp)
                    }
                }
                markDirty()
            }
        }

        override fun remove(key: String): T? {
            // The deadline is removed too, so a later put without an expiration does not keep an
            // old deadline.
            return getValues().remove(key).also {
                getExpiries().remove(key)
                markDirty()
            }
        }

        override val size: Int
            get() = getValues().size

        override val values: MutableCollection<T>
            get() = getValues().values

        override fun toString(): String = getValues().entries.toString()

        /**
         * Same fallback as expiriesLazy: a missing key or unreadable JSON gives an empty map, and
         * the error is logged.
         */
        private val valuesLazy = lazy {
            val savedValue = sharedPreferences.getString(preferenceKey, null)
            if (savedValue == null) {
                mutableMapOf()
            } else {
                try {
                    mapAdapter.value.fromJson(savedValue)?.toMutableMap() ?: mutableMapOf()
                } catch (e: Exception) {
                    MetrixLogger.logThrowable("Utils", e)
                    mutableMapOf()
                }
            }
        }
    }

    /**
     * Same lookup order as the typed preferences: a removed key first, then a pending Boolean,
     * then the stored value.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        if (key in removedKeys) return defaultValue
        return (pendingValues[key] as? Boolean)
            ?: sharedPreferences.getBoolean(key, defaultValue)
    }

    /**
     * Taking the key out of removedKeys lets the new value win over an earlier removal, both on
     * read and at flush.
     */
    private fun putPending(key: String, value: Any) {
        pendingValues[key] = value
        removedKeys.remove(key)
        saveDebouncer.accept(true)
    }

    /**
     * Writes waiting for the next flush. Reads check here before SharedPreferences, so a value
     * that was just set is visible at once.
     */
    private val pendingValues = mutableMapOf<String, Any>()

    /**
     * Keys whose reads return the default until a later put; the flush removes them from
     * SharedPreferences.
     */
    private val removedKeys = mutableSetOf<String>()

    /**
     * Returns the registered object for the key, so a second call with another valueType still
     * gets the first list. The cast does not check the element type.
     */
    fun <T> getOrCreateList(preferenceKey: String, valueType: Class<T>): ResettableList<T> {
        return if (persisters.containsKey(preferenceKey)) persisters[preferenceKey] as ResettableList<T>
        else StoredList(preferenceKey, valueType).apply {
            persisters[preferenceKey] = this
        }
    }

    fun <T> getOrCreateMap(
        preferenceKey: String,
        valueType: Class<T>,
        expiration: Time? = null
    ): StringKeyedMap<T> {
        // If the key is already registered as a StoredList, this cast throws ClassCastException. A
        // registered map keeps its first valueType and expiration.
        val result = if (persisters.containsKey(preferenceKey)) {
            persisters[preferenceKey] as StoredMap<T>
        } else {
            StoredMap(preferenceKey, valueType, expiration).apply {
                persisters[preferenceKey] = this
            }
        }
        // Drops expired entries of a loaded map on the next save
        scheduleCpu(ConfirmAction(this, result))
        return result
    }
}
