/*
 * Holds one device record as a set of private fields, each read and replaced through a public
 * getter and setter that pass the value straight through with no checks, conversion or side
 * effects. There is no declared constructor, so a new instance has every int at 0, addtime at 0L,
 * each boolean false, and each String and recv1Time null until a setter runs. Each setter touches
 * only its own field, so setters can be called in any order and any of them can be skipped. No
 * method synchronizes, so an instance shared across threads needs outside locking.
 */
package base.bean.piano;

public class ControlElectricityDev {

    /**
     * This is the only long field, so it can hold values past the int range that the other numeric
     * fields are limited to; getAddtime and setAddtime keep the full 64 bits.
     */
    private long addtime;
    private int adduserId;
    private String addusername;
    private int block;
    /**
     * Identifiers come in two forms here: int ones such as this one read 0 when never set, while
     * String ones such as deviceId and roomId read null, so a check for an unset id must match the
     * field's type.
     */
    private int chargerId;
    private String chargername;
    private int controlmodelid;
    private String controlmodelnum;
    private String controlmodeltypename;
    private String devVer;
    private String deviceId;
    private String deviceKey;
    private int devicegroupId;
    private String devicegroupname;
    private int devicemark;
    private int devicemarkparent;
    private String devicename;
    /**
     * Kept as a raw int with no set of allowed values enforced here; 0 is both the default and an
     * ordinary value that can be stored.
     */
    private int devicestatus;
    private int devicetypeId;
    private String devicetypename;
    private String fingerVer;
    private int flock;
    /**
     * Offsets such as this one and tempOffset are plain ints with no bound; a negative value is
     * stored and returned unchanged.
     */
    private int humidityOffset;
    private int indexdevice;
    private String ip;
    /**
     * Because the field name already begins with is, its getter is named isIsAssigning; JavaBeans
     * introspection reads that getter as a property named isAssigning, so renaming either accessor
     * changes the property name that tools see.
     */
    private boolean isAssigning;
    /**
     * The getter is isIsdel for the same reason; under JavaBeans rules this gives a boolean
     * property named isdel, false until setIsdel is called.
     */
    private boolean isdel;

    private String linkDeviceId;
    private String linkDeviceName;
    private String monitorUserName;
    private String monitorUserPWD;
    private int monitortype;
    /**
     * Stored as an int rather than a boolean, so any value, not only 0 and 1, can be set and read
     * back.
     */
    private int offOrOn;
    private int openState;
    /**
     * paramType and paramValue are independent fields; setting one never updates or checks the
     * other.
     */
    private int paramType;
    private int paramValue;
    /**
     * Both port and serverPort take any int; nothing here limits them to 0 through 65535, so an
     * out-of-range value is kept as given.
     */
    private int port;
    /**
     * A boolean read through an is-style getter, isReadison, rather than getReadison.
     */
    private boolean readison;
    private int readmodelid;
    private int readmodeltypeId;
    private String readmodeltypename;
    /**
     * Typed as Object, so any value, including a boxed number or a String, can be stored; callers
     * must check its type before casting what getRecv1Time returns.
     */
    private Object recv1Time;
    private int rlock;
    private String roomId;
    private String roomname;
    /**
     * Kept as a plain String; nothing in this class fills in or validates it.
     */
    private String rtspurlformat;
    private String schId;
    private int sendInterval;
    private int sensorType;
    private String sensorTypeName;
    private String serverIp;
    private int serverPort;
    private int tempOffset;
    private int totaltime;
    private int usetypeId;
    private String usetypeName;

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getAdduserId() {
        return adduserId;
    }

    public void setAdduserId(int adduserId) {
        this.adduserId = adduserId;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getChargerId() {
        return chargerId;
    }

    public void setChargerId(int chargerId) {
        this.chargerId = chargerId;
    }

    public String getChargername() {
        return chargername;
    }

    public void setChargername(String chargername) {
        this.chargername = chargername;
    }

    public int getControlmodelid() {
        return controlmodelid;
    }

    public void setControlmodelid(int controlmodelid) {
        this.controlmodelid = controlmodelid;
    }

    public String getControlmodelnum() {
        return controlmodelnum;
    }

    public void setControlmodelnum(String controlmodelnum) {
        this.controlmodelnum = controlmodelnum;
    }

    public String getControlmodeltypename() {
        return controlmodeltypename;
    }

    public void setControlmodeltypename(String controlmodeltypename) {
        this.controlmodeltypename = controlmodeltypename;
    }

    public String getDevVer() {
        return devVer;
    }

    public void setDevVer(String devVer) {
        this.devVer = devVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public int getDevicegroupId() {
        return devicegroupId;
    }

    public void setDevicegroupId(int devicegroupId) {
        this.devicegroupId = devicegroupId;
    }

    public String getDevicegroupname() {
        return devicegroupname;
    }

    public void setDevicegroupname(String devicegroupname) {
        this.devicegroupname = devicegroupname;
    }

    public int getDevicemark() {
        return devicemark;
    }

    public void setDevicemark(int devicemark) {
        this.devicemark = devicemark;
    }

    public int getDevicemarkparent() {
        return devicemarkparent;
    }

    public void setDevicemarkparent(int devicemarkparent) {
        this.devicemarkparent = devicemarkparent;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public int getDevicestatus() {
        return devicestatus;
    }

    public void setDevicestatus(int devicestatus) {
        this.devicestatus = devicestatus;
    }

    public int getDevicetypeId() {
        return devicetypeId;
    }

    public void setDevicetypeId(int devicetypeId) {
        this.devicetypeId = devicetypeId;
    }

    public String getDevicetypename() {
        return devicetypename;
    }

    public void setDevicetypename(String devicetypename) {
        this.devicetypename = devicetypename;
    }

    public String getFingerVer() {
        return fingerVer;
    }

    public void setFingerVer(String fingerVer) {
        this.fingerVer = fingerVer;
    }

    public int getFlock() {
        return flock;
    }

    public void setFlock(int flock) {
        this.flock = flock;
    }

    public int getHumidityOffset() {
        return humidityOffset;
    }

    public void setHumidityOffset(int humidityOffset) {
        this.humidityOffset = humidityOffset;
    }

    public int getIndexdevice() {
        return indexdevice;
    }

    public void setIndexdevice(int indexdevice) {
        this.indexdevice = indexdevice;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isIsAssigning() {
        return isAssigning;
    }

    /**
     * Assigns without this. because the parameter is named assigning; renaming the parameter to
     * isAssigning would shadow the field and turn this line into a self-assignment that leaves the
     * field unchanged.
     */
    public void setIsAssigning(boolean assigning) {
        isAssigning = assigning;
    }

    public boolean isIsdel() {
        return isdel;
    }

    public void setIsdel(boolean isdel) {
        this.isdel = isdel;
    }

    public String getLinkDeviceId() {
        return linkDeviceId;
    }

    public void setLinkDeviceId(String linkDeviceId) {
        this.linkDeviceId = linkDeviceId;
    }

    public String getLinkDeviceName() {
        return linkDeviceName;
    }

    public void setLinkDeviceName(String linkDeviceName) {
        this.linkDeviceName = linkDeviceName;
    }

    public String getMonitorUserName() {
        return monitorUserName;
    }

    public void setMonitorUserName(String monitorUserName) {
        this.monitorUserName = monitorUserName;
    }

    public String getMonitorUserPWD() {
        return monitorUserPWD;
    }

    public void setMonitorUserPWD(String monitorUserPWD) {
        this.monitorUserPWD = monitorUserPWD;
    }

    public int getMonitortype() {
        return monitortype;
    }

    public void setMonitortype(int monitortype) {
        this.monitortype = monitortype;
    }

    public int getOffOrOn() {
        return offOrOn;
    }

    public void setOffOrOn(int offOrOn) {
        this.offOrOn = offOrOn;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public int getParamValue() {
        return paramValue;
    }

    public void setParamValue(int paramValue) {
        this.paramValue = paramValue;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isReadison() {
        return readison;
    }

    public void setReadison(boolean readison) {
        this.readison = readison;
    }

    public int getReadmodelid() {
        return readmodelid;
    }

    public void setReadmodelid(int readmodelid) {
        this.readmodelid = readmodelid;
    }

    public int getReadmodeltypeId() {
        return readmodeltypeId;
    }

    public void setReadmodeltypeId(int readmodeltypeId) {
        this.readmodeltypeId = readmodeltypeId;
    }

    public String getReadmodeltypename() {
        return readmodeltypename;
    }

    public void setReadmodeltypename(String readmodeltypename) {
        this.readmodeltypename = readmodeltypename;
    }

    /**
     * Returns the stored reference itself, so a mutable object kept here can be changed by whoever
     * receives it.
     */
    public Object getRecv1Time() {
        return recv1Time;
    }

    public void setRecv1Time(Object recv1Time) {
        this.recv1Time = recv1Time;
    }

    public int getRlock() {
        return rlock;
    }

    public void setRlock(int rlock) {
        this.rlock = rlock;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getRtspurlformat() {
        return rtspurlformat;
    }

    public void setRtspurlformat(String rtspurlformat) {
        this.rtspurlformat = rtspurlformat;
    }

    public String getSchId() {
        return schId;
    }

    public void setSchId(String schId) {
        this.schId = schId;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    /**
     * Any int is accepted, including 0 or a negative value; no unit is attached to the value in
     * this class.
     */
    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public String getSensorTypeName() {
        return sensorTypeName;
    }

    public void setSensorTypeName(String sensorTypeName) {
        this.sensorTypeName = sensorTypeName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getTempOffset() {
        return tempOffset;
    }

    public void setTempOffset(int tempOffset) {
        this.tempOffset = tempOffset;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }

    public int getUsetypeId() {
        return usetypeId;
    }

    public void setUsetypeId(int usetypeId) {
        this.usetypeId = usetypeId;
    }

    public String getUsetypeName() {
        return usetypeName;
    }

    /**
     * Like every setter here, stores the reference as given, so passing null returns the field to
     * its initial state.
     */
    public void setUsetypeName(String usetypeName) {
        this.usetypeName = usetypeName;
    }
}
