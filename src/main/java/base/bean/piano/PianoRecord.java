/*
 * Holds one record whose fields are named for reserve, member, device, room, use and review data,
 * as a mutable bean whose getters and setters each read or write one field without checks. It has
 * no annotations and does not implement Serializable. Most fields start at null, 0 or false, but
 * devicename and devNames start as empty strings, so a freshly built record returns "" for those
 * two while getClassname, for example, returns null.
 */
package base.bean.piano;

public class PianoRecord {

    /**
     * addtime, endtime, starttime, reservedate and reservetimespot are longs, while
     * reservetimelong, timelong and maxtimelong are ints; the class does no conversion between any
     * of them.
     */
    private long addtime;

    /**
     * cardId, deviceId, memberId, reserveId, pnRoomId and usingId are all Strings, so comparisons
     * between them need equals rather than ==.
     */
    private String cardId;
    private String deviceId;
    private long endtime;
    private long starttime;
    private String memberId;
    private String membercode;
    private String membername;
    /**
     * The four fields whose names start with mm are plain ints; within this class each is read
     * only by its own getter, and nothing here acts on their values.
     */
    private int mmaheadcancelmin;
    private String reserveId;
    private long reservedate;
    /**
     * reservemark, reservestatus, isfinish, status and usingmark are bare int codes; no constant,
     * enum or check in this class limits or names their values.
     */
    private int reservemark;
    private int reservestatus;
    private int reservetimelong;
    private long reservetimespot;
    private int isfinish;
    /**
     * Starts as an empty string so a record that never had it set returns "" instead of null;
     * setDevicename(null) still stores null, after which the getter returns null.
     */
    private String devicename = "";
    private int mmoverautocancelrmin;
    private int mmtwiceintervemin;

    private String classname;
    private boolean needtiming;
    private int timelong;
    /**
     * Spelled with a lower-case n, so its accessors are getPnRoomname and setPnRoomname, unlike
     * getPnRoomName in PianoOrder.
     */
    private String pnRoomname;
    private String pnRoomId;
    /**
     * maxcount and usedcount are set separately; the class keeps no relation between them, so any
     * limit check has to be done by the caller.
     */
    private int maxcount;
    private int maxtimelong;
    private int status;
    private int usedcount;
    private String usingId;
    private int usingmark;
    private String checkMemo;
    private String phone;
    private String projTypeNames;
    private String teacher;
    /**
     * Spelled porjStatus, and the getter and setter use the same spelling, so callers must match
     * it exactly.
     */
    private String porjStatus;
    private String applyProj;
    private int mmaheadplaymax;
    /**
     * The explicit false equals the Java default; the property is read through isHasReview.
     */
    private boolean hasReview = false;
    /**
     * Starts as an empty string like devicename, but the two are separate fields and nothing here
     * keeps them in step.
     */
    private String devNames = "";

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMembercode() {
        return membercode;
    }

    public void setMembercode(String membercode) {
        this.membercode = membercode;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public int getMmaheadcancelmin() {
        return mmaheadcancelmin;
    }

    public void setMmaheadcancelmin(int mmaheadcancelmin) {
        this.mmaheadcancelmin = mmaheadcancelmin;
    }

    public int getMmaheadplaymax() {
        return mmaheadplaymax;
    }

    public void setMmaheadplaymax(int mmaheadplaymax) {
        this.mmaheadplaymax = mmaheadplaymax;
    }

    public int getMmoverautocancelrmin() {
        return mmoverautocancelrmin;
    }

    public void setMmoverautocancelrmin(int mmoverautocancelrmin) {
        this.mmoverautocancelrmin = mmoverautocancelrmin;
    }

    public int getMmtwiceintervemin() {
        return mmtwiceintervemin;
    }

    public void setMmtwiceintervemin(int mmtwiceintervemin) {
        this.mmtwiceintervemin = mmtwiceintervemin;
    }

    public String getPnRoomId() {
        return pnRoomId;
    }

    public void setPnRoomId(String pnRoomId) {
        this.pnRoomId = pnRoomId;
    }

    public String getPnRoomname() {
        return pnRoomname;
    }

    public void setPnRoomname(String pnRoomname) {
        this.pnRoomname = pnRoomname;
    }

    public String getReserveId() {
        return reserveId;
    }

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public long getReservedate() {
        return reservedate;
    }

    public void setReservedate(long reservedate) {
        this.reservedate = reservedate;
    }

    public int getReservemark() {
        return reservemark;
    }

    public void setReservemark(int reservemark) {
        this.reservemark = reservemark;
    }

    public int getReservestatus() {
        return reservestatus;
    }

    public void setReservestatus(int reservestatus) {
        this.reservestatus = reservestatus;
    }

    public int getReservetimelong() {
        return reservetimelong;
    }

    public void setReservetimelong(int reservetimelong) {
        this.reservetimelong = reservetimelong;
    }

    public long getReservetimespot() {
        return reservetimespot;
    }

    public void setReservetimespot(long reservetimespot) {
        this.reservetimespot = reservetimespot;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(int isfinish) {
        this.isfinish = isfinish;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public int getMaxcount() {
        return maxcount;
    }

    public void setMaxcount(int maxcount) {
        this.maxcount = maxcount;
    }

    public int getMaxtimelong() {
        return maxtimelong;
    }

    public void setMaxtimelong(int maxtimelong) {
        this.maxtimelong = maxtimelong;
    }

    /**
     * Boolean getter with the is prefix, so bean-style tooling sees a property named needtiming.
     */
    public boolean isNeedtiming() {
        return needtiming;
    }

    public void setNeedtiming(boolean needtiming) {
        this.needtiming = needtiming;
    }

    public int getTimelong() {
        return timelong;
    }

    public void setTimelong(int timelong) {
        this.timelong = timelong;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUsedcount() {
        return usedcount;
    }

    public void setUsedcount(int usedcount) {
        this.usedcount = usedcount;
    }

    public String getUsingId() {
        return usingId;
    }

    public void setUsingId(String usingId) {
        this.usingId = usingId;
    }

    public int getUsingmark() {
        return usingmark;
    }

    public void setUsingmark(int usingmark) {
        this.usingmark = usingmark;
    }

    public String getCheckMemo() {
        return checkMemo;
    }

    public void setCheckMemo(String checkMemo) {
        this.checkMemo = checkMemo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProjTypeNames() {
        return projTypeNames;
    }

    public void setProjTypeNames(String projTypeNames) {
        this.projTypeNames = projTypeNames;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getPorjStatus() {
        return porjStatus;
    }

    public void setPorjStatus(String porjStatus) {
        this.porjStatus = porjStatus;
    }

    public String getApplyProj() {
        return applyProj;
    }

    public void setApplyProj(String applyProj) {
        this.applyProj = applyProj;
    }

    public String getDevNames() {
        return devNames;
    }

    public void setDevNames(String devNames) {
        this.devNames = devNames;
    }

    /**
     * Returns false until setHasReview(true) is called, since the field starts false.
     */
    public boolean isHasReview() {
        return hasReview;
    }

    public void setHasReview(boolean hasReview) {
        this.hasReview = hasReview;
    }
}
