package ir.dorravo.example

import android.app.Application
import ir.dorravo.Metrix

/**
 * An app's Application class: it starts the SDK once, when the app starts.
 * The server address comes from the manifest meta-data `ir.dorravo.SERVER_URL`.
 */
open class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Metrix.initialize(this, "example-app")
    }
}
