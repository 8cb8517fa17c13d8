/*
 * Handles the bind-confirmation dialog. On button type 0, it builds a Module holding the scan
 * result's single tenant and hands it to the fragment's tenant selection.
 */
package main.main

import android.app.Dialog
import android.content.Context

import base.bean.main.Module
import base.bean.main.Tenant

import com.afollestad.ason.Ason
import com.zhl.cbdialog.CBDialogBuilder

import main.R

class ScanBindListener(private val scanCallback: FirstFragmentOnScanClosure, private val result: Ason): CBDialogBuilder.onDialogbtnClickListener {

    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, clickType: Int) {
        if (clickType == 0) {
            val module = Module()
            val typeId = result.getInt("typeId")
            module.typeId = typeId
            module.typeName = result.getString("typeName")!!
            module.tenants.add(Ason.deserialize(result.getJsonObject("tenants"), Tenant::class.java))
            // Type IDs the fragment knows reuse its stored image and URI; unknown ones get the
            // generic more icon.
            if (!scanCallback.fragment.localModule.containsKey(typeId)) {
                module.localImage = R.drawable.icon_main_module_more
            } else {
                module.localImage = scanCallback.fragment.localModule[typeId]!!.localImage
                module.localUri = scanCallback.fragment.localModule[typeId]!!.localUri
            }
            // Index 0 is the only tenant, added above.
            scanCallback.fragment.onTenantSelect(module, 0)
        }
    }

}
