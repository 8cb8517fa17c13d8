/*
 * Holds four piano icon drawable ids in the order blue, green, grey, red, at indices 0 to 3.
 */
package piano.fragment.piano

import piano.R

class PianoDeviceRoomFragmentPianoPicListClosure1x1 internal constructor() : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_normal_blue_24dp)
        add(R.drawable.ic_piano_normal_green_24dp)
        add(R.drawable.ic_piano_normal_grey_24dp)
        add(R.drawable.ic_piano_normal_red_24dp)
    }
}
