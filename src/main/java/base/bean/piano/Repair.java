/*
 * Holds one repair request as a plain mutable bean: contact name and phone, an image reference,
 * the room, the checker's name and check note, the repair person, a status code and three long
 * time values. Only the implicit constructor exists, so every field starts as 0 or null and is
 * filled through setters alone. Nothing is validated or derived.
 */
package base.bean.piano;

/**
 * Every field is private, so unlike PianoRoom they can be reached only through the accessors.
 */
public class Repair {
    /** 创建时间 */
   private long addtime;
    /** 审核人姓名 */
   private String checkusername;
    /** 报修图片 */
    private String imgurl;
    /** 联系人 */
    private String linkman;
    /**
     * memo, reason, repairman, roomname, remark and checkmemo are free Strings; the class imposes
     * no format and never checks them for null or empty.
     */
    private String memo;
    /** 联系电话 */
    private String phone;

    public String getPnRepairId() {
        return pnRepairId;
    }

    public void setPnRepairId(String pnRepairId) {
        this.pnRepairId = pnRepairId;
    }

    /** 主键 */
    private String pnRepairId;
    /** 规则id */
    private String pnRulelessId;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private String reason;
    private String repairman;
    /** 修复人姓名 */
    private String repairpersonname;
    private String roomname;
    private long repairtime;
    private  String remark;
    /**
     * Defaults to 0. No constants are defined for the codes stored here, so callers decide what
     * each number means.
     */
    private int status;
    private String checkmemo;

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getRepairman() {
        return repairman;
    }

    public void setRepairman(String repairman) {
        this.repairman = repairman;
    }

    /**
     * applytime, addtime and repairtime are separate long fields; none is computed from another,
     * and each stays 0 until its setter runs.
     */
    public long getApplytime() {
        return applytime;
    }

    public void setApplytime(long applytime) {
        this.applytime = applytime;
    }

    /** 申请时间 */
    private long applytime;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public long getRepairtime() {
        return repairtime;
    }

    public void setRepairtime(long repairtime) {
        this.repairtime = repairtime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getCheckusername() {
        return checkusername;
    }

    public void setCheckusername(String checkusername) {
        this.checkusername = checkusername;
    }

    public String getCheckmemo() {
        return checkmemo;
    }

    public void setCheckmemo(String checkmemo) {
        this.checkmemo = checkmemo;
    }

    public String getPnRulelessId() {
        return pnRulelessId;
    }

    public void setPnRulelessId(String pnRulelessId) {
        this.pnRulelessId = pnRulelessId;
    }

    public String getRepairpersonname() {
        return repairpersonname;
    }

    public void setRepairpersonname(String repairpersonname) {
        this.repairpersonname = repairpersonname;
    }
}
