/*
 * Mutable bean for one payment or top-up entry, with getters and setters over private fields.
 * Three named accessors read the generic expand fields under other names.
 */
package base.bean.card;

public class Payment {

	private int payId;//支付列表Id
	private int id;//支付记录Id
	private double opfare;//时长费：根据时长扣费的金额 
	/**
	 * Held as an int while opfare is a double, so amounts with fractions cannot be stored here.
	 */
	private int money;//充值金额
	private String orderNo;//订单号
	private String payNo;//订单号
	private long payDate;//实件
	private String expandOne;//扩展字段
	private String expandTow;//扩展字段
	private String expandThree;//扩展字段
	private String degrees;//学号
	public int getPayId() {
		return payId;
	}
	public void setPayId(int payId) {
		this.payId = payId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getOpfare() {
		return opfare;
	}
	public void setOpfare(double opfare) {
		this.opfare = opfare;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getPayNo() {
		return payNo;
	}
	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}
	public String getExpandOne() {
		return expandOne;
	}
	public void setExpandOne(String expandOne) {
		this.expandOne = expandOne;
	}
	public String getExpandTow() {
		return expandTow;
	}
	public void setExpandTow(String expandTow) {
		this.expandTow = expandTow;
	}
	public String getExpandThree() {
		return expandThree;
	}
	public void setExpandThree(String expandThree) {
		this.expandThree = expandThree;
	}
	public long getPayDate() {
		return payDate;
	}
	public void setPayDate(long payDate) {
		this.payDate = payDate;
	}
	/**
	 * Alias for expandOne with no separate field, so setExpandOne is the only way to change what
	 * this returns.
	 */
	public String getStudentID(){
		return expandOne;
	}
	/**
	 * Reads expandTow, so setExpandTow changes what this returns.
	 */
	public String getRoomID(){
		return expandTow;
	}
	/**
	 * Reads expandThree and returns null until setExpandThree is called.
	 */
	public String getPaymentType(){
		return expandThree;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public String getDegrees() {
		return degrees;
	}
	public void setDegrees(String degrees) {
		this.degrees = degrees;
	}
}
