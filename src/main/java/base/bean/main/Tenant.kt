/*
 * Mutable record joining a tenant, its department, its system, one module and the member using it,
 * plus feature flags and time-selection settings. Every field starts as an empty string, zero,
 * false or an empty list. The accessors at the end repeat some fields as explicit functions. Those
 * marked @JvmName get renamed JVM signatures so they do not clash with the getters Kotlin already
 * generates for the same properties.
 */
package base.bean.main

class Tenant {
    var tenantName: String = ""//租户名称
    var tenantId: String = ""//租户id
    var deptId = 0
    var deptName: String = ""
    var token: String = ""//token
    var sign: String = ""
    var sysId: Int = 0//系统id

    var moduleId: Int = 0//模块id
    var moduleName: String = ""
    var localImage: Int = 0//本地模块图标
    var cloudImage: String = ""//模块网络图标
    var localUri: String = ""//本地图标组件路径
    var phone: String = ""//手机号
    var memberCode: String = ""
    var memberId: String = ""//成员id
    var memberName: String = ""//成员名字
    var userName: String = ""//用户名
    var isChecked: Boolean = false//是否被选中
    var facedatamodule = false
    var onlinetopupmodule = false
    var isWeb = false
    var sysDesc: String = ""
    var sysHomePage: String = ""
    var sysIcon: String = ""
    var sysName: String = ""
    var sysUri: String = ""
    var sysApi: String = ""
    var timeselectshow = false
    var timeselectnum = 0
    var timeUnit: ArrayList<String> = ArrayList()
    var principalRole: Int = 0

    // 也按 Java 的 getter 形式读取（Kotlin 调用处）
    val isOnlinetopupmodule get() = onlinetopupmodule
    fun isFacedatamodule() = facedatamodule
    fun isTimeselectshow() = timeselectshow
    /**
     * Java code calls these as sysUriOf(), tenantIdOf() and so on, while Kotlin callers use the
     * get-prefixed names.
     */
    @JvmName("sysUriOf") fun getSysUri() = sysUri
    @JvmName("tenantIdOf") fun getTenantId() = tenantId
    @JvmName("memberIdOf") fun getMemberId() = memberId
    @JvmName("memberCodeOf") fun getMemberCode() = memberCode
    @JvmName("principalRoleOf") fun getPrincipalRole() = principalRole
    /**
     * Returns the tenant's own list, so a caller that changes it also changes this tenant.
     */
    @JvmName("timeUnitOf") fun getTimeUnit() = timeUnit
}
