/*
 * Carries one room's settings and labels as plain getter and setter pairs, and implements
 * IPickerViewData from the Android-PickerView library so a list of these objects can feed a picker
 * directly, with getPickerViewText supplying the label for each entry. Most values, including
 * counts and times, are kept as Strings and are never parsed or checked here.
 */
package base.bean.piano;

import com.contrarywind.interfaces.IPickerViewData;

public class FaceRoom implements IPickerViewData {

    private String pnRoomId;
    private String roomname;
    private int areaId;
    private String areaname;
    private String timefit;
    private String dayFit;
    private String dateTimeStart;
    private String untrustable;
    private String cntOrderMax;
    private String timeSpanFit;
    private int pnRoomRuleId;
    private int musicalTypeId;
    private String musicalTypeName;
    private String statusname;
    /**
     * The only field with an initializer: timeUnit starts as the String "0.5" while every other
     * String starts null, and it is never converted to a number here, so callers that compute with
     * it must parse it.
     */
    private String timeUnit = "0.5";

    /**
     * Separate from timeUnit, with no link kept between them; it reads 0 until setMinutePerUnit
     * runs, so integer division by it before then throws ArithmeticException.
     */
    private int minutePerUnit;

    public int getMinutePerUnit() {
        return minutePerUnit;
    }

    public void setMinutePerUnit(int minutePerUnit) {
        this.minutePerUnit = minutePerUnit;
    }

    public String getUntrustable() {
        return untrustable;
    }

    public void setUntrustable(String untrustable) {
        this.untrustable = untrustable;
    }

    public String getTimefit() {
        return timefit;
    }

    public void setTimefit(String timefit) {
        this.timefit = timefit;
    }

    public String getDayFit() {
        return dayFit;
    }

    public void setDayFit(String dayFit) {
        this.dayFit = dayFit;
    }

    public String getCntOrderMax() {
        return cntOrderMax;
    }

    public void setCntOrderMax(String cntOrderMax) {
        this.cntOrderMax = cntOrderMax;
    }

    public String getTimeSpanFit() {
        return timeSpanFit;
    }

    public void setTimeSpanFit(String timeSpanFit) {
        this.timeSpanFit = timeSpanFit;
    }

    public String getPnRoomId() {
        return pnRoomId;
    }

    public void setPnRoomId(String pnRoomId) {
        this.pnRoomId = pnRoomId;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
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

    /**
     * Returns roomname as stored, so the label for an entry whose name was never set is null.
     */
    @Override
    public String getPickerViewText() {
        return roomname;
    }

    public int getPnRoomRuleId() {
        return pnRoomRuleId;
    }

    public void setPnRoomRuleId(int pnRoomRuleId) {
        this.pnRoomRuleId = pnRoomRuleId;
    }

    public int getMusicalTypeId() {
        return musicalTypeId;
    }

    public void setMusicalTypeId(int musicalTypeId) {
        this.musicalTypeId = musicalTypeId;
    }

    public String getMusicalTypeName() {
        return musicalTypeName;
    }

    public void setMusicalTypeName(String musicalTypeName) {
        this.musicalTypeName = musicalTypeName;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }
}
