/*
 * Describes one goods application as mutable properties that default to empty strings or zero.
 */
package oa.bean

class GoodsRecord {
    var id: Int = 0
    var applyDeptId: Int = 0
    var applySn: String = ""
    var applyDeptName: String = ""
    var applyPersonName: String = ""
    var applyPersonId: Int = 0
    var applyDate: Long = 0
    var applyDeadline: Long = 0
    var memo: String = ""
    var inStatus: String = ""
    var offerStatus: String = ""
    var amount: Double = 0.toDouble()
    var clientName: String = ""
    /**
     * The check flag is an Int rather than a Boolean and starts at zero.
     */
    var isCheck: Int = 0
    var checkTime: Long = 0

    /**
     * These three detail strings are declared apart from the fields above and also start empty.
     */
    var detailUrl: String = ""
    var detailParamName: String = ""
    var detailType: String = ""

}
