/*
 * Mutable holder for one device's state and its room, with every field starting at zero, empty or
 * false until set.
 */
package piano.fragment.piano

class PianoHVACBean {
    var deviceMark: Long = 0
    var devicemark: Long = 0
    var devicename: String = ""
    var dselaskasw = 0L
    var isOpen = 0//0 合上 1 打开
    var isselsuccess = false//是否选中
    var linkDeviceID: String = ""
    var maxTemperature = 0
    var minTemperature = 0
    var model = 0//模式
    var roomId: String = ""
    var roomname = ""
    var switchbutton = 0
    var temperature = 0
    var windspeed = 0//风速
}
