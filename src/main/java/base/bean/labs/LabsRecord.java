/*
 * Mutable bean for one lab room or equipment reservation that puts the booking, the member who
 * made it, the room card device and the equipment's booking limits in one flat record. Every field
 * is private and reached only through its getter and setter, with no validation or computed
 * values. Dates are carried as long values even where the field comments say Date, and status
 * codes as raw ints, so callers do all interpretation.
 */
package base.bean.labs;

public class LabsRecord {

	private String reserveId	;//String	实验室课室预约ID
	private int usingmark	;//number	使用编号
	private String usingId	;//String	实验室课室使用ID
	private String memberId;//	String	账户ID
	private long reservedate;//	Date	预约日期
	private String labRoomId	;//String	实验室课室ID
	private String labRoomname	;//String	实验室课室名称		null
	private String cardId	;//String	房卡ID
	private int reservemark	;//number	预约编号
	/**
	 * A new instance reads 0 here, which matches the first listed status, so an object whose
	 * status was never set cannot be told from a real unprocessed reservation.
	 */
	private int reservestatus;//	number	预约状态：0、未处理；1、已处理；2、超过1次完全取消；3、开始后多久未消费破坏性去掉  ；4、使用完成；5、使用中
	private int reservetimelong	;//number	预约时长
	private long reservetimespot;//	Date	预约时间点
	private long addtime;//	Date	添加时间
	private long starttime;//	Date	开始时间
	private long endtime	;//Date	结束时间
	/**
	 * Kept as an int flag of 0 or 1 rather than a boolean like needtiming, so code reading it must
	 * compare against 1 instead of testing truth.
	 */
	private int isfinish	;//number	是否已进入系统：0、未进入；1、已进入
	private String devicename	;//String	房卡设备名称
	/**
	 * Reached through isNeedtiming, the bean form for boolean getters; it defaults to false.
	 */
	private boolean needtiming	;//boolean 	是否需要计时
	private int timelong	;//number	执行时长
	private String labEquId	;//String	实验室课室设备ID
	private String membername	;//String	账户名
	private String membercode	;//String	账号
	private String deviceId	;//String	房卡设备ID
	private int maxtimelong	;//number	最长执行时长
	/**
	 * This count and usedcount are stored independently with separate setters, so keeping
	 * usedcount within maxcount is left to the caller.
	 */
	private int maxcount	;//number	可预约的最大设备数
	private int usedcount	;//number	已预约的设备数
	/**
	 * Shares its default of 0 with the first listed state, so an unset object reads as not
	 * enabled.
	 */
	private int status	;//number	设备状态：0、未启用；1、已启用
	private String equname	;//String	设备名称
	/**
	 * The mm limits that follow are plain ints whose units come only from the field comments; the
	 * class does no conversion, so callers must apply minutes where stated.
	 */
	private int mmaheadplaymax	;//number	预约最长使用时间
	private int mmaheadcancelmin	;//number	超过未消费则取消：单位 分钟
	private int mmoverautocancelrmin	;//number	完全取消保留时间：单位 分钟
	private int	mmtwiceintervemin	;//number	超时基数每次的间隔时间

	/**
	 * The accessors follow in a different order from the field declarations, starting with the
	 * timing and limit fields; each getter returns its field unchanged and each setter overwrites
	 * it.
	 */
	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}

	public int getMaxtimelong() {
		return maxtimelong;
	}

	public void setMaxtimelong(int maxtimelong) {
		this.maxtimelong = maxtimelong;
	}

	public int getMaxcount() {
		return maxcount;
	}

	public void setMaxcount(int maxcount) {
		this.maxcount = maxcount;
	}

	public int getUsedcount() {
		return usedcount;
	}

	public void setUsedcount(int usedcount) {
		this.usedcount = usedcount;
	}

	public int getMmaheadplaymax() {
		return mmaheadplaymax;
	}

	public void setMmaheadplaymax(int mmaheadplaymax) {
		this.mmaheadplaymax = mmaheadplaymax;
	}

	public int getMmaheadcancelmin() {
		return mmaheadcancelmin;
	}

	public void setMmaheadcancelmin(int mmaheadcancelmin) {
		this.mmaheadcancelmin = mmaheadcancelmin;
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

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	public int getUsingmark() {
		return usingmark;
	}

	public void setUsingmark(int usingmark) {
		this.usingmark = usingmark;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public long getReservedate() {
		return reservedate;
	}

	public void setReservedate(long reservedate) {
		this.reservedate = reservedate;
	}

	public String getLabRoomId() {
		return labRoomId;
	}

	public void setLabRoomId(String labRoomId) {
		this.labRoomId = labRoomId;
	}

	public String getLabRoomname() {
		return labRoomname;
	}

	public void setLabRoomname(String labRoomname) {
		this.labRoomname = labRoomname;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getReservemark() {
		return reservemark;
	}

	public void setReservemark(int reservemark) {
		this.reservemark = reservemark;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getUsingId() {
		return usingId;
	}

	public void setUsingId(String usingId) {
		this.usingId = usingId;
	}

	/**
	 * Boolean getter with the is prefix, so tools that map bean properties see the property as
	 * needtiming.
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

	public String getLabEquId() {
		return labEquId;
	}

	public void setLabEquId(String labEquId) {
		this.labEquId = labEquId;
	}

	public String getEquname() {
		return equname;
	}

	public void setEquname(String equname) {
		this.equname = equname;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getMembercode() {
		return membercode;
	}

	public void setMembercode(String membercode) {
		this.membercode = membercode;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	/**
	 * Returns the raw code; mapping it to a label is left to callers.
	 */
	public int getReservestatus() {
		return reservestatus;
	}

	public void setReservestatus(int reservestatus) {
		this.reservestatus = reservestatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
