/*
 * Mutable holder for one comment on an issue; the up, down and attachment lists hold raw Ason JSON
 * objects, not typed beans.
 */
package oa.bean

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray

class IssueComment {
    var id = 0
    var discussTypeId = 0
    var discussTypeName = ""
    var addPersonId = 0
    var addPersonName = ""
    var addTime = 0L
    var discussContent = ""
    var isReceive = false
    var discussSn = ""
    /**
     * Each instance starts with its own empty arrays, so callers can read these lists without a
     * null check.
     */
    var discussUps = AsonArray<Ason>()
    var discussDowns = AsonArray<Ason>()
    var discussAttaches = AsonArray<Ason>()
}
