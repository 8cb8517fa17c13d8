/*
 * Holds the four colored guding icons, where the add order fixes the indices: 0 blue, 1 green, 2
 * grey, 3 red.
 */
package piano.fragment.equipment

import java.util.ArrayList
import piano.R

class PianoPicGroup6 : ArrayList<Int>() {
    init {
        add(R.drawable.ic_piano_guding_blue_24dp)
        add(R.drawable.ic_piano_guding_green_24dp)
        add(R.drawable.ic_piano_guding_grey_24dp)
        add(R.drawable.ic_piano_guding_red_24dp)
    }
}
