/*
 * Plain holder of four member fields, each an empty-string default.
 */
package piano.fragment.unlock

class PianoCardBean {
    var membername = ""
    var professionname = ""
    var memberstatustypeId = ""
    var membercode = ""
}
