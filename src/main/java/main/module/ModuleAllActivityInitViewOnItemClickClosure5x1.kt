/*
 * Handles a tenant pick from the popup: it dismisses the owner activity's popup, then passes the
 * module and the chosen index to onTenantSelect.
 */
package main.module

import android.view.View
import base.bean.main.Module
import base.views.BottomPopupSelectView

internal class ModuleAllActivityInitViewOnItemClickClosure5x1(private val owner: ModuleAllActivityInitViewClosure5, private val module: Module) : BottomPopupSelectView.OnItemClick_ {
    override fun onClick(v: View?, index: Int, s: String?) {
        owner.activity.customPopupView?.dismiss()
        owner.activity.onTenantSelect(module, index)
    }
}
