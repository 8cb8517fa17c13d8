package main.interaction

import com.base.utils.XUtils

/**
 * Screen width minus 30dp of horizontal margin.
 */
internal object InteractionDetailActivityWindowWidthClosure2 : () -> Int {
    override fun invoke(): Int {
        // Recomputed on every call rather than cached.
        return XUtils.getWindowWidth() - XUtils.value2dp(30)
    }
}
