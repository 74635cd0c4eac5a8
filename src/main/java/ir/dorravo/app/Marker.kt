/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package ir.dorravo.app

interface Marker
