/*
 * Builds a fixed outer list of drawable id lists, one inner list per piano kind, so an icon is
 * picked first by kind index, then by color index inside that kind.
 */
package piano.fragment.piano

//9种钢琴图标列表，每种四个颜色
class PianoOrderStudentFragmentPianoPicListClosure internal constructor() : ArrayList<ArrayList<Int>>() {
    /**
     * The order of the adds fixes each kind's outer index: 1x1 lands at 0 and 1x9 at 8, so
     * reordering changes which icon every index selects.
     */
    init {
        add(PianoOrderStudentFragmentPianoPicListClosure1x1())
        add(PianoOrderStudentFragmentPianoPicListClosure1x2())
        add(PianoOrderStudentFragmentPianoPicListClosure1x3())
        add(PianoOrderStudentFragmentPianoPicListClosure1x4())
        add(PianoOrderStudentFragmentPianoPicListClosure1x5())
        add(PianoOrderStudentFragmentPianoPicListClosure1x6())
        add(PianoOrderStudentFragmentPianoPicListClosure1x7())
        add(PianoOrderStudentFragmentPianoPicListClosure1x8())
        add(PianoOrderStudentFragmentPianoPicListClosure1x9())
    }
}
