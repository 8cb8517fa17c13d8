/*
 * Four ic_piano_guding drawable ids, with index 0 blue, 1 green, 2 grey and 3 red.
 */
package piano.fragment.piano

import piano.R

class PianoRoomListFragmentPianoPicListClosure1x6 : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_guding_blue_24dp)
        add(R.drawable.ic_piano_guding_green_24dp)
        add(R.drawable.ic_piano_guding_grey_24dp)
        add(R.drawable.ic_piano_guding_red_24dp)
    }
}
