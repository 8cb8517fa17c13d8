package piano.fragment.piano

import piano.R

/**
 * Four drawable ids for this piano icon shape, ordered blue, green, grey, red.
 */
class PianoPicDaji : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_daji_blue_24dp)
        add(R.drawable.ic_piano_daji_green_24dp)
        add(R.drawable.ic_piano_daji_grey_24dp)
        add(R.drawable.ic_piano_daji_red_24dp)
    }
}
