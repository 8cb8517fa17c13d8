/*
 * Describes one goods item as mutable properties, with text fields defaulting to empty strings and
 * numbers to zero.
 */
package oa.bean

class Goods {
    var id: Int = 0
    var goodName: String = ""
    var goodNum: String = ""
    var goodSpec: String = ""
    var goodBrand: String = ""
    var goodPlace: String = ""
    var goodTypeId: Int = 0
    var goodTypeName: String = ""
    var unit: String = ""
    var unitId: Int = 0
    var qty: Int = 0
    var count: Int = 0
    var price: Double = 0.toDouble()
    var clientName: String = ""
    var offerPrice: Double = 0.toDouble()
    var amount: Double = 0.toDouble()
    var applyDate: Long = 0
    var minQty: Int = 0

}
