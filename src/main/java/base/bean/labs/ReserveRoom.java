/*
 * Holds one bookable lab room. Its identity and display names have getters only, while musical
 * type, start time and time unit have setters, so they can change after the object is created.
 */
package base.bean.labs;

/**
 * 可预约的实验室
 */
public class ReserveRoom {

    private String labRoomId;
    private String roomname;
    private String hname;
    private String deptName;
    private String labName;
    private String musicaltypename;
    private int minutePerUnit;
    /**
     * Starts as an empty string rather than null, so getDateTimeStart returns "" until a start is
     * set.
     */
    private String dateTimeStart = "";
    /**
     * Kept as text, not a number, so arithmetic on it needs parsing first.
     */
    private String timeUnit = "0.5";//每半小时1次

    public String getLabRoomId() {
        return labRoomId;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getHname() {
        return hname;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getLabName() {
        return labName;
    }

    public String getMusicaltypename() {
        return musicaltypename;
    }

    public void setMusicaltypename(String musicaltypename) {
        this.musicaltypename = musicaltypename;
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
