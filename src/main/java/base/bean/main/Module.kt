/*
 * Mutable model of one module with paired local and cloud icons and addresses plus its tenant
 * list; most fields default to zero, false, an empty string or an empty list.
 */
package base.bean.main

class Module {
    var typeId: Int = 0//模块id
    var sysId: Int = 0
    var typeName: String = ""//模块名称
    var localImage: Int = 0//模块本地图标
    var localUri: String = ""//模块本地地址
    var cloudImage: String = ""//模块网路图标
    var cloudUri: String = ""//模块网络地址
    var tenants: ArrayList<Tenant> = ArrayList()//租户列表
    var isOwn = false//是否是自己的
    var isSimple = false//是否是静态的

    constructor()
    /**
     * Fills only the name, local icon and local address, leaving cloud fields, ids and tenants at
     * their defaults.
     */
    constructor(typeName: String, localImage: Int, localUri: String) {
        this.typeName = typeName
        this.localImage = localImage
        this.localUri = localUri
    }
}
