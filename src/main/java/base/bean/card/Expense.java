/*
 * Mutable bean for one card consumption record: plain private fields with a getter and setter
 * each, and no validation or derived values. Unset strings read null and unset numbers read zero.
 */
package base.bean.card;

/**
 * 消费记录
 */
public class Expense {
    private String empId;//卡记录流水号
    private String cardId;//卡号
    private double cardConsume;//消费金额
    private double cardBalance;//卡内余额
    private double cardOldbalance;//  (刷卡前的余额数) 卡内余额
    private long signTime;//刷卡时间是否收费,收费才产生消费记录
    private String companyid	;//公司Id

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Returns Number although the field is a double, so callers get an autoboxed Double and must
     * call doubleValue() or similar to do arithmetic; the setter still takes a primitive double.
     */
    public Number getCardConsume() {
        return cardConsume;
    }

    public void setCardConsume(double cardConsume) {
        this.cardConsume = cardConsume;
    }

    public double getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(double cardBalance) {
        this.cardBalance = cardBalance;
    }

    public double getCardOldbalance() {
        return cardOldbalance;
    }

    public void setCardOldbalance(double cardOldbalance) {
        this.cardOldbalance = cardOldbalance;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }
}
