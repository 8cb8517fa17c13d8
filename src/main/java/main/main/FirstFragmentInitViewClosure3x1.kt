/*
 * This permission callback opens ECodeActivity from the fragment's activity.
 */
package main.main

import com.yanzhenjie.permission.Action

class FirstFragmentInitViewClosure3x1(private val fragment: FirstFragment) : Action {
    override fun onAction(permissions: MutableList<String>) {
        fragment.mActivity.turnTo(ECodeActivity::class.java)
    }
}
