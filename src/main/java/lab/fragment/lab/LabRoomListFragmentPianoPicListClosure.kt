/*
 * An Int list prefilled with four drawable ids, in the order blue, green, grey, red.
 */
package lab.fragment.lab

import lab.R

class LabRoomListFragmentPianoPicListClosure: ArrayList<Int>() {

    init {
        this.add(R.drawable.ic_lab_normal_blue_24dp)
        this.add(R.drawable.ic_lab_normal_green_24dp)
        this.add(R.drawable.ic_lab_normal_grey_24dp)
        this.add(R.drawable.ic_lab_normal_red_24dp)
    }
}
