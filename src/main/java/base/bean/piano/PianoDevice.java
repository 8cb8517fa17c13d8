/*
 * One piano-room device, shown in a picker by devicename. devicemark and devicename have setters;
 * the id, room, door name and door value have getters only.
 */
package base.bean.piano;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 琴房设备（电子琴、门）
 */
public class PianoDevice implements IPickerViewData {

    private String deviceId;
    private long devicemark;
    private String devicename;
    private String roomname;
    private String doorname;
    /**
     * Door state kept as an int, next to its display name doorname.
     */
    private int doorvalue;

    public String getDeviceId() {
        return deviceId;
    }

    public long getDevicemark() {
        return devicemark;
    }

    public void setDevicemark(long devicemark) {
        this.devicemark = devicemark;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getDoorname() {
        return doorname;
    }

    public int getDoorvalue() {
        return doorvalue;
    }

    @Override
    public String getPickerViewText() {
        return devicename;
    }
}
