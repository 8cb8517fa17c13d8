/*
 * Holds one entry with a room id and name, a status name and start and end times, all as Strings
 * with plain getters and setters; the times stay text, so no parsing or format check happens here.
 */
package base.bean.piano;

public class PianoOrder {

    private String endTime;
    /**
     * A String id, unlike the int ids in ListStudyData.
     */
    private String pnRoomId;
    private String pnRoomName;
    private String roomStatusName;
    private String startTime;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPnRoomId() {
        return pnRoomId;
    }

    public void setPnRoomId(String pnRoomId) {
        this.pnRoomId = pnRoomId;
    }

    public String getPnRoomName() {
        return pnRoomName;
    }

    public void setPnRoomName(String pnRoomName) {
        this.pnRoomName = pnRoomName;
    }

    public String getRoomStatusName() {
        return roomStatusName;
    }

    public void setRoomStatusName(String roomStatusName) {
        this.roomStatusName = roomStatusName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
