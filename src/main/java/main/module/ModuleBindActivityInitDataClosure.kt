/*
 * Parses the server's module list into the owning ModuleBindActivity and builds its tab bar from
 * it. onSuccess fills owner.modules with one Module list per typeName, then rebuilds
 * owner.entities from the map keys and gives them to the tabLayout with a select listener that
 * wraps this callback. It then binds the tab last chosen, or the first tab if none matches. Any
 * parsing or view error is caught and only printed.
 */
package main.module

import base.bean.main.Module
import base.bean.main.Tenant
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XSPUtils
import com.base.views.XToast
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.widget.TabEntity

import main.R

/**
 * 应用绑定模块列表的回调
 */
class ModuleBindActivityInitDataClosure internal constructor(private val owner: ModuleBindActivity) : OnOkGo<Ason>() {
    internal val activity get() = owner

    override fun onSuccess(result: Ason) {
        try {
            val rows = result.getJsonArray<Ason>("rows")
            for (ason in rows) {
                //开始解析rows
                val modules = ArrayList<Module>()
                // The list is put into the map before it is filled, so later adds appear there; a
                // repeated typeName replaces the earlier list.
                owner.modules.put(ason.getString("typeName")!!, modules)
                for (ason1 in ason.getJsonArray<Ason>("systems")) {
                    val module = Module()
                    module.typeName = ason1.getString("sysName")!!
                    module.sysId = ason1.getInt("sysId")
                    module.isSimple = ason1.getInt("isSimple") == 1
                    modules.add(module)
                    // Only modules flagged isSimple get a Tenant, and then exactly one, built from
                    // fields of the same system entry.
                    if (module.isSimple) {
                        val system = Tenant()
                        system.isChecked = ason1.getBool("isChecked")
                        system.sysName = ason1.get("tenantName", "")
                        system.sysId = ason1.getInt("sysId")
                        system.tenantId = ason1.get("tenantId", "")
                        module.tenants.add(system)
                    }
                }
            }

            if (owner.modules.size > 0) {
                // Cleared first so a repeated load rebuilds the tabs instead of appending to them.
                owner.entities.clear()
                for (key in owner.modules.keys) {
                    owner.entities.add(TabEntity(key))
                }
                owner.findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(owner.entities)
                owner.findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(ModuleBindActivityInitDataOnSuccessClosure1x1(this))
                //判断并默认选中上次平台绑定的tab
                if (owner.firstToBindModuleId == "") {
                    // A value already set on the activity wins; the stored preference is read only
                    // when that value is empty.
                    owner.firstToBindModuleId = XSPUtils.get("firstToBindModuleId", "") as String
                }
                if (owner.firstToBindModuleId != "" && owner.entities.size > 0) {
                    var index = 0
                    while (index < owner.entities.size) {
                        if (owner.entities[index].tabTitle == owner.firstToBindModuleId) {
                            owner.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = index
                            owner.bindViews(owner.firstToBindModuleId)
                            break
                        }
                        index++
                    }
                    // The loop ran to the end without a match: with tabs [A, B] and a saved id C,
                    // index ends at 2, so A is bound.
                    if (index == owner.entities.size) {
                        owner.bindViews(owner.entities[0].tabTitle)
                    }
                } else if (owner.entities.size > 0) {
                    owner.bindViews(owner.entities[0].tabTitle)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onError(error: String) {
        XToast.normal(error)
    }


}
