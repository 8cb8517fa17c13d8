/*
 * Holds four drawable ids at outer index 6, ordered so index 0 is blue, 1 green, 2 grey, 3 red.
 */
package piano.fragment.piano

import piano.R

//钢琴图标：蓝、绿、灰、红
class PianoOrderStudentFragmentPianoPicListClosure1x7 internal constructor() : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_daxing_blue_24dp)
        add(R.drawable.ic_piano_daxing_green_24dp)
        add(R.drawable.ic_piano_daxing_grey_24dp)
        add(R.drawable.ic_piano_daxing_red_24dp)
    }
}
