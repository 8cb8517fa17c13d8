/*
 * Holds one follow-up record for a client: its type, the people involved, and its add, end and
 * finish times.
 */
package oa.bean

class Follow {
    var followSn = ""

    var addPersonId = 0

    var addTime: Long = 0

    var addPersonName = ""

    var clientId = 0

    var clientName = ""

    var description = ""

    var endTime: Long = 0

    var finishTime: Long = 0

    var followTypeId = 0

    var followTypeName = ""

    var id = 0

    /**
     * The finish state starts at -1, not 0, and is an Int rather than a Boolean.
     */
    var isFinish = -1

    var relationPersonId = 0

    var relationPersonName = ""

    var followPerson = ""

    var specialTypeId = 0

    var specialTypeName = ""

    var title = ""
}
