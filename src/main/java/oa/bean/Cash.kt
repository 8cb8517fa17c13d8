/*
 * Holds one cash income record: its amount, payer and time.
 */
package oa.bean

class Cash {
    var costTypeName = ""

    var fundInSn = ""

    var inAmount: Double = 0.toDouble()

    var inPersonName = ""

    var inTime: Long = 0

    var isCheck = 0
}
