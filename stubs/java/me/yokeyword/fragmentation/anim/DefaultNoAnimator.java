// Stand-in for the unserved Fragmentation (me.yokeyword.fragmentation): only the members this app calls.
package me.yokeyword.fragmentation.anim;

/** No animation when fragments change. */
public class DefaultNoAnimator extends FragmentAnimator {
    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }
}
