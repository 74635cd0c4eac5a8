/*
 * Builds random strings of lowercase letters and digits. Each of the length characters is picked
 * independently from the combined alphabet, using a new Random per call. Any length below 1 yields
 * an empty string.
 */
package ir.dorravo.deviceinfo

import java.util.Random

internal object RandomStringGenerator {
    private const val letters = "abcdefghijklmnopqrstuvxyz"
    private const val digits = "0123456789"
    private val alphabet = letters + digits
    private val alphabetLength = letters.length + digits.length
    private val random = Random()

    fun randomString(length: Int): String {
        if (length < 1) {
            return ""
        }
        val random = Random()
        val sb = StringBuilder()
        for (i in 1..length) {
            sb.append(alphabet[random.nextInt(alphabetLength)])
        }
        return sb.toString()
    }
}
