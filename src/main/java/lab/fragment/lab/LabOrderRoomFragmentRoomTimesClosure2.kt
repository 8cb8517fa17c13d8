/*
 * Supplies the time unit list from the current user's tenant.
 */
package lab.fragment.lab

import base.bean.main.User

internal object LabOrderRoomFragmentRoomTimesClosure2:() -> ArrayList<String> {
    override  fun invoke(): ArrayList<String> {
        return User.get().tenant.timeUnit
    }
}
