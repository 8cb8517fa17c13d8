/*
 * Holds four drawable ids at outer index 7, ordered so index 0 is blue, 1 green, 2 grey, 3 red.
 */
package piano.fragment.piano

import piano.R

//钢琴图标：蓝、绿、灰、红
class PianoOrderStudentFragmentPianoPicListClosure1x8 internal constructor() : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_organ_blue_24dp)
        add(R.drawable.ic_piano_organ_green_24dp)
        add(R.drawable.ic_piano_organ_grey_24dp)
        add(R.drawable.ic_piano_organ_red_24dp)
    }
}
