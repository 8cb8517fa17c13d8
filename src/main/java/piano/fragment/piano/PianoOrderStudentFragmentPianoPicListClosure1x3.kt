/*
 * Holds four drawable IDs for the ic_piano_sanjiao icon, added in blue, green, grey and red order.
 */
package piano.fragment.piano

import piano.R

class PianoOrderStudentFragmentPianoPicListClosure1x3 : ArrayList<Int>(){
    init {
        add(R.drawable.ic_piano_sanjiao_blue_24dp)
        add(R.drawable.ic_piano_sanjiao_green_24dp)
        add(R.drawable.ic_piano_sanjiao_grey_24dp)
        add(R.drawable.ic_piano_sanjiao_red_24dp)
    }
}
