/*
 * Holds one piano room's data as a mutable bean: numeric ids and marks, names paired with several
 * of those ids, reservation and usage counts, and device details. An instance is built either with
 * the no-argument constructor and then filled through setters, or with the long constructor. The
 * long constructor fills the room fields but leaves the device fields, state, hname, membername
 * and paramValue untouched. It implements Serializable so instances can pass through Java
 * serialization. No accessor validates or derives anything, so keeping an id and its matching name
 * consistent is left to whoever fills the object.
 */
package base.bean.piano;

import java.io.Serializable;

/**
 * Fields carry no access modifier, so other classes in base.bean.piano can read and write them
 * directly without going through the getters and setters.
 */
public class PianoRoom implements Serializable{

     /** 钢琴房设备Mark */
    long devicemark;
    /** ip*/
    String ip;
    /** 设备名称*/
    String devicename;

    /**
     * Pins the serialized class version: while this value stays the same, objects serialized
     * earlier still load even if fields are added or removed (missing ones take defaults), but
     * changing it makes those objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    /** 房间名称 */
    String hname="";
     /**房间状态类别 */
     int state;

    /**
     * Returns the empty string rather than null until something else is stored, because membername
     * is initialized to "" and neither constructor assigns it.
     */
    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    /** 会员姓名 */
      String membername="";

    /**
     * hname also starts as "" and neither constructor touches it, so only setHname changes it; a
     * freshly built room reports "" here, not null.
     */
    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }


    /**
     * state stays 0 unless setState is called, since neither constructor assigns it.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * String id of the room; null until set by the long constructor or setPnRoomId, and it is one
     * of the values toString prints.
     */
    String pnRoomId;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * devicemark, ip and devicename are set only through their setters, so a room built by either
     * constructor reports 0 and null for them until those setters run.
     */
    public long getDevicemark() {
        return devicemark;
    }

    public void setDevicemark(long devicemark) {
        this.devicemark = devicemark;
    }

    public String getPnRoomId() {
        return pnRoomId;
    }

    public void setPnRoomId(String pnRoomId) {
        this.pnRoomId = pnRoomId;
    }

    /**
     * Set only through setParamValue; neither constructor assigns it and toString leaves it out.
     */
    int paramValue;

    public int getParamValue() {
        return paramValue;
    }

    public void setParamValue(int paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * Leaves every field at its default: numeric fields 0, hname and membername "", and every
     * other String null.
     */
    public PianoRoom(){
        super();
    }

    /**
     * Returns the stored long as is; nothing here converts or checks it, so its unit is whatever
     * the caller put in.
     */
    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getAdduerId() {
        return adduerId;
    }

    public void setAdduerId(int adduerId) {
        this.adduerId = adduerId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getFloormark() {
        return floormark;
    }

    public void setFloormark(int floormark) {
        this.floormark = floormark;
    }

    public int getHousemark() {
        return housemark;
    }

    public void setHousemark(int housemark) {
        this.housemark = housemark;
    }

    public int getMaxcount() {
        return maxcount;
    }

    public void setMaxcount(int maxcount) {
        this.maxcount = maxcount;
    }

    public int getMusicaltypeId() {
        return musicaltypeId;
    }

    public void setMusicaltypeId(int musicaltypeId) {
        this.musicaltypeId = musicaltypeId;
    }

    public int getPianoroomruleId() {
        return pianoroomruleId;
    }

    public void setPianoroomruleId(int pianoroomruleId) {
        this.pianoroomruleId = pianoroomruleId;
    }

    public int getReservedcount() {
        return reservedcount;
    }

    public void setReservedcount(int reservedcount) {
        this.reservedcount = reservedcount;
    }

    public int getRoommark() {
        return roommark;
    }

    public void setRoommark(int roommark) {
        this.roommark = roommark;
    }

    public int getRoomstatustypeId() {
        return roomstatustypeId;
    }

    public void setRoomstatustypeId(int roomstatustypeId) {
        this.roomstatustypeId = roomstatustypeId;
    }

    public int getRoomtypeId() {
        return roomtypeId;
    }

    public void setRoomtypeId(int roomtypeId) {
        this.roomtypeId = roomtypeId;
    }

    public int getUsedcount() {
        return usedcount;
    }

    public void setUsedcount(int usedcount) {
        this.usedcount = usedcount;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getMusicaltypename() {
        return musicaltypename;
    }

    public void setMusicaltypename(String musicaltypename) {
        this.musicaltypename = musicaltypename;
    }

    public String getPianoroomrulename() {
        return pianoroomrulename;
    }

    public void setPianoroomrulename(String pianoroomrulename) {
        this.pianoroomrulename = pianoroomrulename;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getRoomstatustypename() {
        return roomstatustypename;
    }

    public void setRoomstatustypename(String roomstatustypename) {
        this.roomstatustypename = roomstatustypename;
    }

    public String getRoomtypename() {
        return roomtypename;
    }

    public void setRoomtypename(String roomtypename) {
        this.roomtypename = roomtypename;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }

    /** 添加时间 */
    long addtime;
    /** 添加人id */
    int adduerId;
    /** 区域id */
   int areaId;
    /**楼层 */
   int floormark;
    /**房号 */
    int housemark;
    /**最大个数*/
    int maxcount;
    /** 音乐类别id */
   int musicaltypeId;
    /**钢琴房规则id */
    int pianoroomruleId;
    /**预定人数  */
    int reservedcount;
    /**钢琴房号 */
    int roommark;
    /**钢琴房状态分类 */
    int roomstatustypeId;
     /**钢琴房类别 */
    int roomtypeId;
    /** 使用人数*/
    int usedcount;
     /**添加人姓名 */
    String addusername;

    /**
     * Takes 22 arguments in a fixed order: the long addtime, then twelve ints, then nine Strings.
     * Because most neighbouring parameters share a type, swapping two of them compiles silently
     * and stores values in the wrong fields. Each argument is copied straight into its field with
     * no checks, so a null String stays null.
     */
    public PianoRoom(long addtime, int adduerId, int areaId, int floormark, int housemark, int maxcount, int musicaltypeId, int pianoroomruleId, int reservedcount, int roommark, int roomstatustypeId, int roomtypeId, int usedcount, String addusername, String areaname, String musicaltypename, String pianoroomrulename, String pnRoomId, String roomname, String roomstatustypename, String roomtypename, String statusname) {
        this.addtime = addtime;
        this.adduerId = adduerId;
        this.areaId = areaId;
        this.floormark = floormark;
        this.housemark = housemark;
        this.maxcount = maxcount;
        this.musicaltypeId = musicaltypeId;
        this.pianoroomruleId = pianoroomruleId;
        this.reservedcount = reservedcount;
        this.roommark = roommark;
        this.roomstatustypeId = roomstatustypeId;
        this.roomtypeId = roomtypeId;
        this.usedcount = usedcount;
        this.addusername = addusername;
        this.areaname = areaname;
        this.musicaltypename = musicaltypename;
        this.pianoroomrulename = pianoroomrulename;
        this.pnRoomId = pnRoomId;
        this.roomname = roomname;
        this.roomstatustypename = roomstatustypename;
        this.roomtypename = roomtypename;
        this.statusname = statusname;
    }

    /**
     * areaname, musicaltypename and pianoroomrulename sit beside areaId, musicaltypeId and
     * pianoroomruleId, but nothing in this class ties a name to its id; each is set independently.
     */
    String areaname;

    String musicaltypename;

    String pianoroomrulename;


     /**钢琴房名称  */
    String roomname;

     /**钢琴房状态名称*/
     String roomstatustypename;
      /**钢琴房类别  */
    String roomtypename;
      /** 状态名称 */
    String statusname;


    /**
     * Prints the 22 fields the long constructor sets, wrapping Strings in single quotes, so a null
     * String appears as 'null'. devicemark, ip, devicename, hname, state, membername and
     * paramValue are not included.
     */
    @Override
    public String toString() {
        return "PianoRoom{" +
                "addtime=" + addtime +
                ", adduerId=" + adduerId +
                ", areaId=" + areaId +
                ", floormark=" + floormark +
                ", housemark=" + housemark +
                ", maxcount=" + maxcount +
                ", musicaltypeId=" + musicaltypeId +
                ", pianoroomruleId=" + pianoroomruleId +
                ", reservedcount=" + reservedcount +
                ", roommark=" + roommark +
                ", roomstatustypeId=" + roomstatustypeId +
                ", roomtypeId=" + roomtypeId +
                ", usedcount=" + usedcount +
                ", addusername='" + addusername + '\'' +
                ", areaname='" + areaname + '\'' +
                ", musicaltypename='" + musicaltypename + '\'' +
                ", pianoroomrulename='" + pianoroomrulename + '\'' +
                ", pnRoomId='" + pnRoomId + '\'' +
                ", roomname='" + roomname + '\'' +
                ", roomstatustypename='" + roomstatustypename + '\'' +
                ", roomtypename='" + roomtypename + '\'' +
                ", statusname='" + statusname + '\'' +
                '}';
    }
}
