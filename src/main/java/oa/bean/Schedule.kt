/*
 * Minimal schedule entry pairing a Long date with text content and an id.
 */
package oa.bean

class Schedule {
    var date = 0L
    var content = ""
    var id = 0
}
