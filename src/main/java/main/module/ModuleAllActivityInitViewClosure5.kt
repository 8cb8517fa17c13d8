/*
 * Routes a tap on a cloud module row by the module's tenant count. With no tenant it saves the
 * module's typeName under "firstToBindModuleId" and opens the bind screen. With one tenant it
 * selects it. With more it lists the tenant names in a bottom popup.
 */
package main.module

import base.bean.main.Module
import base.views.BottomPopupSelectView
import com.base.adapter.RecyclerAdapter
import com.base.utils.XSPUtils
import com.lxj.xpopup.XPopup

class ModuleAllActivityInitViewClosure5(internal val activity: ModuleAllActivity) : RecyclerAdapter.OnItemClickListener {

    override fun onItemClick(position: Int) {
        // The cast throws if the item at this position is not a Module.
        val module: Module = activity.datas_cloud.get(position) as Module
        if (module.tenants.size == 0) {
            // No tenant bound yet: remember the module and open the bind page
            XSPUtils.put("firstToBindModuleId", module.typeName)
            activity.turnTo(ModuleBindActivity::class.java)
        } else {
            if (module.tenants.size == 1) {
                activity.onTenantSelect(module, 0)
            } else if (module.tenants.size > 1) {
                // Names are filled in tenant iteration order, so popup row i holds tenant i's
                // name.
                val ss = arrayOfNulls<String>(module.tenants.size)
                var i = 0
                for (tenant in module.tenants) {
                    ss[i] = tenant.tenantName
                    i++
                }
                // Stored on the activity, replacing any earlier popup, and set up before it is
                // shown.
                activity.customPopupView = BottomPopupSelectView(activity.mContext)
                activity.customPopupView?.setValue("", "", ss)
                activity.customPopupView?.setItemClick_(ModuleAllActivityInitViewOnItemClickClosure5x1(this, module))
                XPopup.Builder(activity.mContext)
                    .asCustom(activity.customPopupView)
                    .show()
            }
        }
    }
}
