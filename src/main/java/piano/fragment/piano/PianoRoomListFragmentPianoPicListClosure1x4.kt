/*
 * Four ic_piano_not drawable ids, with index 0 blue, 1 green, 2 grey and 3 red.
 */
package piano.fragment.piano

import piano.R

class PianoRoomListFragmentPianoPicListClosure1x4 : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_not_blue_24dp)
        add(R.drawable.ic_piano_not_green_24dp)
        add(R.drawable.ic_piano_not_grey_24dp)
        add(R.drawable.ic_piano_not_red_24dp)
    }
}
