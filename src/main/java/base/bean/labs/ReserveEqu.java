/*
 * Mutable bean describing one bookable piece of equipment and the rules that limit booking it,
 * mostly as Strings even for counts, times and units. Callers must parse numeric-looking values
 * such as cntOrderMax, minutePerUnit and timeUnit themselves, and handle null when a field was
 * never set.
 */
package base.bean.labs;

public class ReserveEqu {

    private String areaId;//	String	所属校区ID
    private String areaname;

//    1、获取当前用户   是否   到达当前    开放设备能   预定     max__实时数据控制   达到max  不能预定
//    2、用户        在此      时段    能预定数
    private String    cntOrderMax;
    private String    dayFit;

    private String    equtypeId;
    private String    equtypename;
    private String    equname;
    private String    labRoomId;
    private String    labroomruleId;
    /**
     * Minutes per unit kept as text; the class never combines it with timeUnit.
     */
    private String    minutePerUnit;
    private String    roomname;

    private String    timeSpanFit;
    private String    timefit;
    private String    untrustable;
    private String    equId;
    /**
     * The only field declared as an int, so it reads 0 rather than null when unset.
     */
    private int    equmark;

    private String    dateTimeStart;
    /**
     * The only field with an initializer, so a new object starts with "0.5" here while every other
     * String is null; setTimeUnit replaces it, and any parsing to a number is left to callers.
     */
    private String    timeUnit   = "0.5";//每半小时1次

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getCntOrderMax() {
        return cntOrderMax;
    }

    public void setCntOrderMax(String cntOrderMax) {
        this.cntOrderMax = cntOrderMax;
    }

    public String getDayFit() {
        return dayFit;
    }
    public void setDayFit(String dayFit) {
        this.dayFit = dayFit;
    }

    public String getEqutypeId() {
        return equtypeId;
    }

    public void setEqutypeId(String equtypeId) {
        this.equtypeId = equtypeId;
    }

    public String getEqutypename() {
        return equtypename;
    }

    public void setEqutypename(String equtypename) {
        this.equtypename = equtypename;
    }

    public String getEquname() {
        return equname;
    }

    public void setEquname(String equname) {
        this.equname = equname;
    }

    /**
     * These one-line accessors behave like the rest: the getter returns the field and the setter
     * overwrites it.
     */
    public String getLabRoomId() {return labRoomId;}

    public void setLabRoomId(String labRoomId) {this.labRoomId = labRoomId;}

    public String getLabroomruleId() {return labroomruleId;}

    public void setLabroomruleId(String labroomruleId) {this.labroomruleId = labroomruleId;}


    public String getMinutePerUnit() {
        return minutePerUnit;
    }

    public void setMinutePerUnit(String minutePerUnit) {
        this.minutePerUnit = minutePerUnit;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getTimeSpanFit() {
        return timeSpanFit;
    }

    public void setTimeSpanFit(String timeSpanFit) {
        this.timeSpanFit = timeSpanFit;
    }



    public String getTimefit() {
        return timefit;
    }

    public void setTimefit(String timefit) {
        this.timefit = timefit;
    }

    /**
     * Returns the stored text as is; the class attaches no meaning to its content.
     */
    public String getUntrustable() {      return untrustable;
    }
    public void setUntrustable(String untrustable) {
        this.untrustable = untrustable;
    }
    public String getEquId() {
        return equId;
    }

    public void setEquId(String equId) {
        this.equId = equId;
    }

    public int getEqumark() {
        return equmark;
    }

    public void setEqumark(int equmark) {
        this.equmark = equmark;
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
