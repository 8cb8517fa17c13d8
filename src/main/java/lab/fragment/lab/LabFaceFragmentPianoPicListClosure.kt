/*
 * Lists four drawable resource ids, in order: blue, green, grey and red.
 */
package lab.fragment.lab

import lab.R

class LabFaceFragmentPianoPicListClosure: ArrayList<Int>()  {
    init {
        add(R.drawable.ic_lab_normal_blue_24dp)
        add(R.drawable.ic_lab_normal_green_24dp)
        add(R.drawable.ic_lab_normal_grey_24dp)
        add(R.drawable.ic_lab_normal_red_24dp)
    }
}
