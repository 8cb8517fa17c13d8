/*
 * Builds a fixed two-level table of drawable resource IDs, where the outer position picks an icon
 * group and the inner position picks a colour. The table fills itself once in its constructor, so
 * each new instance starts with nine groups, and nothing in this class changes them afterwards.
 */
package piano.fragment.piano

import piano.R

// One icon group per piano type, each holding its blue, green, grey and red variants.
class PianoDeviceRoomFragmentPianoPicListClosure internal constructor() : ArrayList<ArrayList<Int>>() {

    /**
     * Groups are keyed only by position, so inserting or reordering an add call shifts every later
     * group index. For example, get(2)[3] is the red sanjiao icon, but it would name a different
     * icon if a group were inserted before it.
     */
    init {
        // Index 0 comes from a separate list type rather than an inline block, so its contents are
        // set by that type, not here.
        add(PianoDeviceRoomFragmentPianoPicListClosure1x1())
        // Each inline group is an anonymous ArrayList subclass filled in its own init block,
        // giving inner index 0 blue, 1 green, 2 grey and 3 red.
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_daji_blue_24dp)
                add(R.drawable.ic_piano_daji_green_24dp)
                add(R.drawable.ic_piano_daji_grey_24dp)
                add(R.drawable.ic_piano_daji_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_sanjiao_blue_24dp)
                add(R.drawable.ic_piano_sanjiao_green_24dp)
                add(R.drawable.ic_piano_sanjiao_grey_24dp)
                add(R.drawable.ic_piano_sanjiao_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_not_blue_24dp)
                add(R.drawable.ic_piano_not_green_24dp)
                add(R.drawable.ic_piano_not_grey_24dp)
                add(R.drawable.ic_piano_not_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_double_blue_24dp)
                add(R.drawable.ic_piano_double_green_24dp)
                add(R.drawable.ic_piano_double_grey_24dp)
                add(R.drawable.ic_piano_double_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_guding_blue_24dp)
                add(R.drawable.ic_piano_guding_green_24dp)
                add(R.drawable.ic_piano_guding_grey_24dp)
                add(R.drawable.ic_piano_guding_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_daxing_blue_24dp)
                add(R.drawable.ic_piano_daxing_green_24dp)
                add(R.drawable.ic_piano_daxing_grey_24dp)
                add(R.drawable.ic_piano_daxing_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_organ_blue_24dp)
                add(R.drawable.ic_piano_organ_green_24dp)
                add(R.drawable.ic_piano_organ_grey_24dp)
                add(R.drawable.ic_piano_organ_red_24dp)
            }
        })
        add(object : ArrayList<Int>() {
            init {
                add(R.drawable.ic_piano_jiazi_blue_24dp)
                add(R.drawable.ic_piano_jiazi_green_24dp)
                add(R.drawable.ic_piano_jiazi_grey_24dp)
                // Red is added last, so it sits at inner index 3 and is the final entry of the
                // last group, outer index 8.
                add(R.drawable.ic_piano_jiazi_red_24dp)
            }
        })

    }
}
