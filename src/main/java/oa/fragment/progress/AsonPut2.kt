package oa.fragment.progress

import com.afollestad.ason.Ason

/** Runs [block] on this Ason (e.g. to put a map's entries) and returns it, for use in a put chain. */
fun Ason.put2(block: Ason.() -> Unit): Ason {
    // Returns the same instance, not a copy, so the puts made in block stay.
    block()
    return this
}
