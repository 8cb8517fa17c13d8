/*
 * Mutable bean for one payment transaction, which also holds the settings of the pay channel used:
 * private fields with one getter and setter each, and no logic. Numeric codes such as tradeState
 * and payservice are stored raw and interpreted only by callers.
 */
package base.bean.card;

public class Record {

    private String outTradeNo;//商户订单号（对应项目交易号）
    private String outTransactionId;//微信订单号
    private String paywayname;//交易方式名称
    private int paywayId;//交易方式ID
    private String codeImgUrl;//二维码图片
    private String paymemo;//支付说明
    /**
     * A String while totalFee is a double, so a caller doing arithmetic on the balance must parse
     * it first and handle null or non-numeric text.
     */
    private String balance;//余额
    private double totalFee;//交易金额
    /**
     * A fresh object holds 0 here, which is none of the listed codes, so a zero means the state
     * was never set.
     */
    private int tradeState;//交易状态 1：成功  2：失败  3：未支付
    /**
     * Although the listed codes are numbers, the field is a String, so comparisons must be against
     * text such as "10", not the int 10.
     */
    private String payservice;//支付操作（正扫：10 反扫：11 企业付款到微信零钱：12）

    /**
     * The channel settings from here on are plain fields too, and this class does not tie them to
     * paywayId.
     */
    private String paykey;
    private String mchId;
    private String notifyUrl;
    private int payorder;
    /**
     * Read through isState, following the bean convention for boolean getters; it defaults to
     * false.
     */
    private boolean state;

    private String payicon;
    private String showname;
    private String trademessage;
    /**
     * The time fields are plain longs with no unit fixed by this class, and each reads 0 until its
     * setter is called.
     */
    private long timeEnd;
    private long optdatetime;

    private long addTime;


    public long getOptdatetime() {
        return optdatetime;
    }

    public void setOptdatetime(long optdatetime) {
        this.optdatetime = optdatetime;
    }

    public String getPaywayname() {
        return paywayname;
    }

    public void setPaywayname(String paywayname) {
        this.paywayname = paywayname;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTrademessage() {
        return trademessage;
    }

    public void setTrademessage(String trademessage) {
        this.trademessage = trademessage;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public int getTradeState() {
        return tradeState;
    }

    public void setTradeState(int tradeState) {
        this.tradeState = tradeState;
    }

    public String getOutTransactionId() {
        return outTransactionId;
    }

    public void setOutTransactionId(String outTransactionId) {
        this.outTransactionId = outTransactionId;
    }

    public int getPaywayId() {
        return paywayId;
    }

    public void setPaywayId(int paywayId) {
        this.paywayId = paywayId;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getPayorder() {
        return payorder;
    }

    public void setPayorder(int payorder) {
        this.payorder = payorder;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getPaykey() {
        return paykey;
    }

    public void setPaykey(String paykey) {
        this.paykey = paykey;
    }

    public String getPayicon() {
        return payicon;
    }

    public void setPayicon(String payicon) {
        this.payicon = payicon;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getPaymemo() {
        return paymemo;
    }

    public void setPaymemo(String paymemo) {
        this.paymemo = paymemo;
    }


    public String getPayservice() {
        return payservice;
    }

    public void setPayservice(String payservice) {
        this.payservice = payservice;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }


    public String getCodeImgUrl() {
        return codeImgUrl;
    }

    public void setCodeImgUrl(String codeImgUrl) {
        this.codeImgUrl = codeImgUrl;
    }


    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
