/*
 * Nine icon lists, one per piano shape, each holding four coloured drawable ids; the outer index
 * picks a shape, the inner a colour.
 */
package piano.fragment.piano

class PianoOrderMainFragmentPianoPicListClosure : ArrayList<ArrayList<Int>>() {
    init {
        add(PianoPicNormal())
        add(PianoPicDaji())
        add(PianoPicSanjiao())
        add(PianoPicNot())
        add(PianoPicDouble())
        add(PianoPicGuding())
        add(PianoPicDaxing())
        add(PianoPicOrgan())
        add(PianoPicJiazi())
    }
}
