/*
 * Holds four drawable ids at outer index 4, so color index 0 is blue, 1 green, 2 grey, 3 red.
 */
package piano.fragment.piano

import piano.R

//钢琴图标：蓝、绿、灰、红
class PianoOrderStudentFragmentPianoPicListClosure1x5 internal constructor() : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_double_blue_24dp)
        add(R.drawable.ic_piano_double_green_24dp)
        add(R.drawable.ic_piano_double_grey_24dp)
        add(R.drawable.ic_piano_double_red_24dp)
    }
}
