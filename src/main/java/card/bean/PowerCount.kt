package card.bean

/**
 * 寝室用电 实体类
 */
class PowerCount {
    /**
     * 余额
     */
    var count: Int = 0
    /**
     * 时间
     */
    var date: String = ""

    /**
     * 宿舍名
     */
    var name:String=""
    /**
     * 宿舍区域
     */
    var area:String = ""
    /**
     * 楼栋
     */
    var building:String=""

    /**
     * Text fields default to empty strings, never null.
     */
    var floor:String=""

    var room:String=""
}
