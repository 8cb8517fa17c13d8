/*
 * Holder for one lab room's descriptive and count data, with IDs and their display names side by
 * side, for example areaId with areaname and roomtypeId with roomtypename. It can be built empty
 * and filled through setters, or filled at once through the all-fields constructor; either way
 * each getter returns its field unchanged. The fields have no access modifier, so classes in the
 * same package can read and write them directly without going through the accessors.
 */
package base.bean.labs;

public class LabsRoom {
     /**
      * Package-private like every field here, so any code in base.bean.labs can change it without
      * a setter call.
      */
     long addtime;
    int adduerId;
    int areaId;
    int floormark;
    int housemark;
    /**
     * maxcount, reservedcount and usedcount are independent ints, and the class does not keep them
     * consistent with each other.
     */
    int maxcount;


    int musicaltypeId;
    /**
     * An int here, while ReserveEqu holds its labroomruleId as a String, so moving the value
     * between the two needs a conversion.
     */
    int labroomruleId;

    int reservedcount;
    int roommark;



    int roomstatustypeId;
    int roomtypeId;



    int usedcount;
    String addusername;
    String areaname;
    String musicaltypename;
    String labroomrulename;
    /**
     * The room's own identifier is a String although the other IDs in this class are ints.
     */
    String labRoomId;
    String roomname;


    String roomstatustypename;
    String roomtypename;
    String statusname;

    /**
     * Leaves numeric fields at 0 and string fields at null, so setters must fill whatever callers
     * later read.
     */
    public LabsRoom()
    {

    }
    /**
     * Arguments are positional: the long addtime and twelve ints come first, then nine Strings, in
     * the same order as the field declarations. Many neighbours share a type, so swapping two of
     * them, such as areaId and floormark, compiles and silently stores the wrong values. Each
     * argument is assigned to the field of the same name with no checks.
     */
    public LabsRoom(long addtime, int adduerId, int areaId, int floormark, int housemark, int maxcount, int musicaltypeId, int labroomruleId, int reservedcount, int roommark, int roomstatustypeId, int roomtypeId, int usedcount, String addusername, String areaname, String musicaltypename, String labroomrulename, String labRoomId, String roomname, String roomstatustypename, String roomtypename, String statusname) {
        this.addtime = addtime;
        this.adduerId = adduerId;
        this.areaId = areaId;
        this.floormark = floormark;
        this.housemark = housemark;
        this.maxcount = maxcount;
        this.musicaltypeId = musicaltypeId;
        this.labroomruleId = labroomruleId;
        this.reservedcount = reservedcount;
        this.roommark = roommark;
        this.roomstatustypeId = roomstatustypeId;
        this.roomtypeId = roomtypeId;
        this.usedcount = usedcount;
        this.addusername = addusername;
        this.areaname = areaname;
        this.musicaltypename = musicaltypename;
        this.labroomrulename = labroomrulename;
        this.labRoomId = labRoomId;
        this.roomname = roomname;

        this.roomstatustypename = roomstatustypename;
        this.roomtypename = roomtypename;
        this.statusname = statusname;
    }

    /**
     * The accessors follow field order and add nothing beyond the direct field access the package
     * already has.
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

    public int getLabroomruleId() {
        return labroomruleId;
    }

    public void setLabroomruleId(int labroomruleId) {
        this.labroomruleId = labroomruleId;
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

    public String getLabroomrulename() {
        return labroomrulename;
    }

    public void setLabroomrulename(String labroomrulename) {
        this.labroomrulename = labroomrulename;
    }

    public String getLabRoomId() {
        return labRoomId;
    }

    public void setLabRoomId(String labRoomId) {
        this.labRoomId = labRoomId;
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

    /**
     * A display string with no matching numeric field in this class.
     */
    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }
}
