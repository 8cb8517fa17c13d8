/*
 * Four drawables of the "daji" piano icon in the order blue, green, grey, red, held as resource
 * ids.
 */
package piano.fragment.equipment

import piano.R

class EquipmentListFragmentPianoPicListClosure1x2 internal constructor() : ArrayList<Int>(){

    init {
        add(R.drawable.ic_piano_daji_blue_24dp)
        add(R.drawable.ic_piano_daji_green_24dp)
        add(R.drawable.ic_piano_daji_grey_24dp)
        add(R.drawable.ic_piano_daji_red_24dp)
    }

}
