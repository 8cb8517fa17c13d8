/*
 * Holds one price record for a client: the amount, the people involved, and flags marking whether
 * it is a client or a supplier.
 */
package oa.bean

class ClientPrice {
    var id = 0

    var amount: Double = 0.toDouble()

    var clientId = 0

    var clientName = ""

    var clientPersonId = 0

    var clientPersonName = ""

    var isClient = false

    var isSupplier = false

    var memo = ""

    var memo1 = ""

    var operatePersonId = 0

    var operatePersonName = ""

    /**
     * The price date is a Long, not a Date.
     */
    var priceDate: Long = 0

    var priceSn = ""
}
