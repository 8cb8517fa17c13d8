/*
 * Supplies the usable content width as a no-argument Int function object.
 */
package main.interaction

import com.base.utils.XUtils

object InteractionActivityWindowWidthClosure2 : Function0<Int> {

	// 屏幕宽度减去 30dp
	override fun invoke(): Int {
		return XUtils.getWindowWidth() - XUtils.value2dp(30)
	}
}
