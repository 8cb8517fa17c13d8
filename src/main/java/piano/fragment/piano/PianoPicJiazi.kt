package piano.fragment.piano

import piano.R

/**
 * Four drawable ids for this piano icon shape, ordered blue, green, grey, red (indexes 0 to 3).
 */
class PianoPicJiazi : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_jiazi_blue_24dp)
        add(R.drawable.ic_piano_jiazi_green_24dp)
        add(R.drawable.ic_piano_jiazi_grey_24dp)
        add(R.drawable.ic_piano_jiazi_red_24dp)
    }
}
