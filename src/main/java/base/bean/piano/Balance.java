/*
 * Read-only record of one change to a time balance: type name, memo, time of the change, and two
 * double amounts, timemoney and timeValue.
 */
package base.bean.piano;

/**
 * 时长余额变动记录
 */
public class Balance {

    private String balancetypename;
    private String recordMemo;
    private long addtime;
    private double timemoney;
    private double timeValue;

    public String getBalancetypename() {
        return balancetypename;
    }

    public String getRecordMemo() {
        return recordMemo;
    }

    public long getAddtime() {
        return addtime;
    }

    public double getTimemoney() {
        return timemoney;
    }

    public double getTimeValue() {
        return timeValue;
    }
}
