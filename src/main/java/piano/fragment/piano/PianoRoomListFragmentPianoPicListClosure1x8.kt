/*
 * Lists four drawable ids, the ic_piano_organ icons in blue, green, grey, red order.
 */
package piano.fragment.piano

import piano.R

class PianoRoomListFragmentPianoPicListClosure1x8 : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_organ_blue_24dp)
        add(R.drawable.ic_piano_organ_green_24dp)
        add(R.drawable.ic_piano_organ_grey_24dp)
        add(R.drawable.ic_piano_organ_red_24dp)
    }
}
