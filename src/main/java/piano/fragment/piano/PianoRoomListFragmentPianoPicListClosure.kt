/*
 * Builds a list of nine inner integer lists by adding one instance of each numbered sibling class,
 * 1x1 through 1x9, in that order, so that index 7 holds the 1x8 group and index 8 holds the 1x9
 * group.
 */
package piano.fragment.piano

class PianoRoomListFragmentPianoPicListClosure : ArrayList<ArrayList<Int>>() {
    init {
        add(PianoRoomListFragmentPianoPicListClosure1x1())
        add(PianoRoomListFragmentPianoPicListClosure1x2())
        add(PianoRoomListFragmentPianoPicListClosure1x3())
        add(PianoRoomListFragmentPianoPicListClosure1x4())
        add(PianoRoomListFragmentPianoPicListClosure1x5())
        add(PianoRoomListFragmentPianoPicListClosure1x6())
        add(PianoRoomListFragmentPianoPicListClosure1x7())
        add(PianoRoomListFragmentPianoPicListClosure1x8())
        add(PianoRoomListFragmentPianoPicListClosure1x9())
    }
}
