/*
 * Holds one follow-up entry as mutable properties that start empty or zero until they are
 * assigned.
 */
package oa.bean

import com.afollestad.ason.AsonArray

class FollowAdvice {
    var id: Int = 0
    var followSn: String = ""
    var addTime: Long = 0
    var personId: Int = 0
    var personName: String = ""
    var locationDesc: String = ""
    var description: String = ""
    var chargeId: Int = 0
    var chargerName: String = ""
    var chargerTime: Long = 0
    var chargerAdivce: String = ""
    var followlistSn: String = ""
    /**
     * Starts as an empty Ason array of strings and, being non-null, is never null.
     */
    var urls: AsonArray<String> = AsonArray()
}
