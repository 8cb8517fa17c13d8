/*
 * One bookable piano room. Its identity, names and fit rules have getters only, while musical
 * type, start time and time unit have setters, so they can be set after the object is created.
 */
package base.bean.piano;

/**
 * 可预约的琴房
 */
public class ReserveRoom {

    private String pnRoomId;
    private String roomname;
    private String musicaltypename;
    private String attr1 = "";//琴房简介
    /**
     * A string, not a boolean, that defaults to "false", so compare it as text.
     */
    private String untrustable = "false";
    /**
     * Like timefit, dayFit and timeSpanFit default to empty strings, so their getters return ""
     * rather than null when not set.
     */
    private String timefit = "";
    private String dayFit = "";
    private String timeSpanFit = "";
    private long endtime;//预计签退时间
    /**
     * Minutes in one booking unit, zero unless supplied.
     */
    private int minutePerUnit;
    private String dateTimeStart = "";
    private String timeUnit = "0.5";//每半小时1次

    public String getPnRoomId() {
        return pnRoomId;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getMusicaltypename() {
        return musicaltypename;
    }

    public void setMusicaltypename(String musicaltypename) {
        this.musicaltypename = musicaltypename;
    }

    public String getAttr1() {
        return attr1;
    }

    public String getUntrustable() {
        return untrustable;
    }

    public String getTimefit() {
        return timefit;
    }

    public String getDayFit() {
        return dayFit;
    }

    public String getTimeSpanFit() {
        return timeSpanFit;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getMinutePerUnit() {
        return minutePerUnit;
    }

    public String getDateTimeStart() {
        return dateTimeStart;
    }

    public void setDateTimeStart(String dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }
}
