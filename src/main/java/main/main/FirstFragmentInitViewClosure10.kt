/*
 * Routes a tap on an entry of the fragment's datas list. A typeId of 0 opens the class named by
 * localUri. Otherwise the number of tenants decides: with none the user is sent to
 * ModuleBindActivity, one is selected at once, and several appear in a bottom popup whose choice
 * goes to onTenantSelect.
 */
package main.main

import base.bean.main.Module
import base.views.BottomPopupSelectView

import com.base.adapter.RecyclerAdapter
import com.base.utils.XSPUtils
import com.lxj.xpopup.XPopup

import main.module.ModuleBindActivity

class FirstFragmentInitViewClosure10(private val owner: FirstFragment): RecyclerAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        val module = owner.datas[position] as Module
        if (module.typeId == 0) {
            // Class.forName throws ClassNotFoundException if localUri names no loadable class.
            owner.mActivity.turnTo(Class.forName(module.localUri))
        }else if (module.tenants.size == 0) {
            // The module's typeName is saved under firstToBindModuleId before the binding screen
            // opens.
            XSPUtils.put("firstToBindModuleId", module.typeName)
            owner.mActivity.turnTo(ModuleBindActivity::class.java)
        }
        else if (module.tenants.size == 1) {
            owner.onTenantSelect(module,0)
        }
        else if (module.tenants.size > 1) {
            // Names are copied in list order, so the popup index matches the tenants index passed
            // to onTenantSelect.
            val tenantNames = arrayOfNulls<String>(module.tenants.size)
            var i = 0
            for (tenant in module.tenants) {
                tenantNames[i++] = tenant.tenantName
            }
            owner.customPopupView = BottomPopupSelectView(owner.mActivity)
            owner.customPopupView?.setValue("", "", tenantNames)
            owner.customPopupView?.setItemClick_ { view, index, s ->
                owner.customPopupView?.dismiss()
                owner.onTenantSelect(module, index)
            }
            XPopup.Builder(owner.mActivity)
                .asCustom(owner.customPopupView)
                .show()
        }
    }
}
