/*
 * Tab listener that, when a tab is selected, makes its title the activity's current key and
 * redraws that group through bindViews.
 */
package main.module

import com.flyco.tablayout.listener.OnTabSelectListener

class ModuleBindActivityInitDataOnSuccessClosure1x1 internal constructor(private val closure: ModuleBindActivityInitDataClosure) : OnTabSelectListener {

    override fun onTabSelect(position: Int) {
        // Positions beyond entities are ignored.
        if (closure.activity.entities.size > position) {
            closure.activity.firstToBindModuleId = closure.activity.entities[position].tabTitle
            closure.activity.bindViews(closure.activity.firstToBindModuleId)
        }
    }

    override fun onTabReselect(position: Int) {

    }
}
