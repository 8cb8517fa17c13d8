/*
 * Four ic_piano_daxing drawable ids, with index 0 blue, 1 green, 2 grey and 3 red.
 */
package piano.fragment.piano

import piano.R

class PianoRoomListFragmentPianoPicListClosure1x7 : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_daxing_blue_24dp)
        add(R.drawable.ic_piano_daxing_green_24dp)
        add(R.drawable.ic_piano_daxing_grey_24dp)
        add(R.drawable.ic_piano_daxing_red_24dp)
    }
}
