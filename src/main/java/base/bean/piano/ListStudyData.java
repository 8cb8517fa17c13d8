/*
 * Holds one study-data record decoded from JSON by Gson, together with a nested list of picture
 * entries. Every field carries a @SerializedName whose key equals the field name, so Gson reads
 * and writes the fields directly by reflection and the getters and setters play no part in the
 * mapping; a field can be renamed without changing the JSON only while its annotation value stays
 * the same. Every accessor is a plain read or write with no validation, copying or derived value,
 * so the object holds exactly what was parsed or last set. Keys absent from the JSON leave a field
 * at its Java default, and keys with no matching field are ignored.
 */
package base.bean.piano;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Marked Serializable for Java object serialization, which writes every non-transient field below,
 * including the pics list and its elements.
 */
public class ListStudyData implements Serializable {

    /**
     * Boxed Integer, so a missing or null key leaves this null, and unboxing it into an int throws
     * NullPointerException; fileTypeId, whetherShare, addtime and adduserId are boxed in the same
     * way.
     */
    @SerializedName("fileDirectoryId")
    private Integer fileDirectoryId;
    @SerializedName("fileDirectoryName")
    private String fileDirectoryName;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("fileTypeId")
    private Integer fileTypeId;
    @SerializedName("fileTypeName")
    private String fileTypeName;
    @SerializedName("fileUrl")
    private String fileUrl;
    /**
     * Kept as a String; Gson's string handling also accepts a JSON number for this key and stores
     * its text, so 12 in the JSON becomes "12".
     */
    @SerializedName("schId")
    private String schId;
    @SerializedName("whetherShare")
    private Boolean whetherShare;
    /**
     * Primitive int, so an absent key leaves 0, which cannot be told apart from a real 0 sent in
     * the JSON; the same holds for every int, long and boolean field in this class.
     */
    @SerializedName("studyTaskId")
    private int studyTaskId;
    @SerializedName("studyTaskName")
    private String studyTaskName;
    @SerializedName("addPersonId")
    private int addPersonId;
    @SerializedName("addPersonName")
    private String addPersonName;
    /**
     * Mapped from the key addTime and kept apart from the boxed addtime field further down,
     * because Gson matches keys case-sensitively; a payload carrying both keys fills both fields,
     * and getAddTime and getAddtime can then return different values.
     */
    @SerializedName("addTime")
    private long addTime;
    @SerializedName("centerName")
    private String centerName;
    @SerializedName("centerNum")
    private String centerNum;
    /**
     * A long like addTime; no conversion or comparison with the other time fields happens in this
     * class.
     */
    @SerializedName("checkTime")
    private long checkTime;
    @SerializedName("complete")
    private boolean complete;
    @SerializedName("dataContent")
    private String dataContent;
    @SerializedName("dataName")
    private String dataName;
    @SerializedName("dataNet")
    private String dataNet;
    @SerializedName("dataSubjectId")
    private int dataSubjectId;
    @SerializedName("dataSubjectName")
    private String dataSubjectName;
    @SerializedName("dataTopic")
    private String dataTopic;
    @SerializedName("dataTypeId")
    private int dataTypeId;
    @SerializedName("dataTypeName")
    private String dataTypeName;
    @SerializedName("dataVideo")
    private String dataVideo;
    @SerializedName("deptCollegeId")
    private int deptCollegeId;
    @SerializedName("deptCollegeName")
    private String deptCollegeName;
    @SerializedName("id")
    private int id;
    /**
     * isCheck and isOpen are ints while isEdit is a boolean, so the JSON must carry numbers for
     * the first two and true or false for the third; a JSON boolean in an int field makes Gson
     * abort the whole parse with a syntax exception.
     */
    @SerializedName("isCheck")
    private int isCheck;
    /**
     * Exposed through isIsEdit and setIsEdit; the JSON key still comes from this annotation, not
     * from the accessor names.
     */
    @SerializedName("isEdit")
    private boolean isEdit;
    @SerializedName("isOpen")
    private int isOpen;
    @SerializedName("labName")
    private String labName;
    @SerializedName("labNum")
    private String labNum;
    /**
     * Stored as received; nothing in this class relates it to minStudyMinu or studyTimeLong, and
     * each of the three is set on its own.
     */
    @SerializedName("maxStudyMinu")
    private int maxStudyMinu;
    @SerializedName("minStudyMinu")
    private int minStudyMinu;
    @SerializedName("needTiming")
    private boolean needTiming;
    @SerializedName("processId")
    private String processId;
    @SerializedName("showOnTop")
    private boolean showOnTop;
    @SerializedName("statusTypeId")
    private int statusTypeId;
    @SerializedName("statusTypeName")
    private String statusTypeName;
    @SerializedName("studyTimeLong")
    private int studyTimeLong;
    @SerializedName("tenantId")
    private int tenantId;
    @SerializedName("userGroupIds")
    private String userGroupIds;
    @SerializedName("userGroupNames")
    private String userGroupNames;
    @SerializedName("videoImg")
    private String videoImg;
    @SerializedName("viewTimes")
    private int viewTimes;
    /**
     * Null when the key is absent and an empty list for an empty JSON array; Gson builds each
     * element as a PicsDTO and keeps the array order.
     */
    @SerializedName("pics")
    private List<PicsDTO> pics;

    /**
     * Returns the boxed addtime, which is null when the key was absent, so assigning it to a long
     * without a check throws NullPointerException, whereas getAddTime returns 0 in that case.
     */
    public Long getAddtime() {
        return addtime;
    }

    public void setAddtime(Long addtime) {
        this.addtime = addtime;
    }

    /**
     * Declared among the accessors; declaration order has no effect on Gson, which maps by the
     * annotation key alone.
     */
    @SerializedName("addtime")
    private Long addtime;

    /**
     * adduserId and addusername are filled from their own keys, independently of addPersonId and
     * addPersonName, which come from different keys and can hold different values.
     */
    @SerializedName("adduserId")
    private Integer adduserId;
    @SerializedName("addusername")
    private String addusername;

    public Integer getAdduserId() {
        return adduserId;
    }

    public void setAdduserId(Integer adduserId) {
        this.adduserId = adduserId;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }

    public Integer getFileDirectoryId() {
        return fileDirectoryId;
    }

    public void setFileDirectoryId(Integer fileDirectoryId) {
        this.fileDirectoryId = fileDirectoryId;
    }

    public String getFileDirectoryName() {
        return fileDirectoryName;
    }

    public void setFileDirectoryName(String fileDirectoryName) {
        this.fileDirectoryName = fileDirectoryName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getFileTypeId() {
        return fileTypeId;
    }

    public void setFileTypeId(Integer fileTypeId) {
        this.fileTypeId = fileTypeId;
    }

    public String getFileTypeName() {
        return fileTypeName;
    }

    public void setFileTypeName(String fileTypeName) {
        this.fileTypeName = fileTypeName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSchId() {
        return schId;
    }

    public void setSchId(String schId) {
        this.schId = schId;
    }

    /**
     * Returns a Boolean that is null when the key was absent, so testing it directly in an if
     * unboxes it and throws NullPointerException in that case.
     */
    public Boolean getWhetherShare() {
        return whetherShare;
    }

    public void setWhetherShare(Boolean whetherShare) {
        this.whetherShare = whetherShare;
    }

    public int getStudyTaskId() {
        return studyTaskId;
    }

    public void setStudyTaskId(int studyTaskId) {
        this.studyTaskId = studyTaskId;
    }

    public String getStudyTaskName() {
        return studyTaskName;
    }

    public void setStudyTaskName(String studyTaskName) {
        this.studyTaskName = studyTaskName;
    }

    public int getAddPersonId() {
        return addPersonId;
    }

    public void setAddPersonId(int addPersonId) {
        this.addPersonId = addPersonId;
    }

    public String getAddPersonName() {
        return addPersonName;
    }

    public void setAddPersonName(String addPersonName) {
        this.addPersonName = addPersonName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getCenterNum() {
        return centerNum;
    }

    public void setCenterNum(String centerNum) {
        this.centerNum = centerNum;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataNet() {
        return dataNet;
    }

    public void setDataNet(String dataNet) {
        this.dataNet = dataNet;
    }

    public int getDataSubjectId() {
        return dataSubjectId;
    }

    public void setDataSubjectId(int dataSubjectId) {
        this.dataSubjectId = dataSubjectId;
    }

    public String getDataSubjectName() {
        return dataSubjectName;
    }

    public void setDataSubjectName(String dataSubjectName) {
        this.dataSubjectName = dataSubjectName;
    }

    public String getDataTopic() {
        return dataTopic;
    }

    public void setDataTopic(String dataTopic) {
        this.dataTopic = dataTopic;
    }

    public int getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(int dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDataVideo() {
        return dataVideo;
    }

    public void setDataVideo(String dataVideo) {
        this.dataVideo = dataVideo;
    }

    public int getDeptCollegeId() {
        return deptCollegeId;
    }

    public void setDeptCollegeId(int deptCollegeId) {
        this.deptCollegeId = deptCollegeId;
    }

    public String getDeptCollegeName() {
        return deptCollegeName;
    }

    public void setDeptCollegeName(String deptCollegeName) {
        this.deptCollegeName = deptCollegeName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Named isIsEdit because the field itself is called isEdit; the boolean defaults to false when
     * the key is absent.
     */
    public boolean isIsEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getLabName() {
        return labName;
    }

    public void setLabName(String labName) {
        this.labName = labName;
    }

    public String getLabNum() {
        return labNum;
    }

    public void setLabNum(String labNum) {
        this.labNum = labNum;
    }

    public int getMaxStudyMinu() {
        return maxStudyMinu;
    }

    public void setMaxStudyMinu(int maxStudyMinu) {
        this.maxStudyMinu = maxStudyMinu;
    }

    public int getMinStudyMinu() {
        return minStudyMinu;
    }

    public void setMinStudyMinu(int minStudyMinu) {
        this.minStudyMinu = minStudyMinu;
    }

    public boolean isNeedTiming() {
        return needTiming;
    }

    public void setNeedTiming(boolean needTiming) {
        this.needTiming = needTiming;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public boolean isShowOnTop() {
        return showOnTop;
    }

    public void setShowOnTop(boolean showOnTop) {
        this.showOnTop = showOnTop;
    }

    public int getStatusTypeId() {
        return statusTypeId;
    }

    public void setStatusTypeId(int statusTypeId) {
        this.statusTypeId = statusTypeId;
    }

    public String getStatusTypeName() {
        return statusTypeName;
    }

    public void setStatusTypeName(String statusTypeName) {
        this.statusTypeName = statusTypeName;
    }

    public int getStudyTimeLong() {
        return studyTimeLong;
    }

    public void setStudyTimeLong(int studyTimeLong) {
        this.studyTimeLong = studyTimeLong;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserGroupIds() {
        return userGroupIds;
    }

    public void setUserGroupIds(String userGroupIds) {
        this.userGroupIds = userGroupIds;
    }

    public String getUserGroupNames() {
        return userGroupNames;
    }

    public void setUserGroupNames(String userGroupNames) {
        this.userGroupNames = userGroupNames;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object; may be null.
     */
    public List<PicsDTO> getPics() {
        return pics;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are seen
     * here too.
     */
    public void setPics(List<PicsDTO> pics) {
        this.pics = pics;
    }



    /**
     * Static nested class, so Gson can create instances without an enclosing ListStudyData; each
     * instance is one element of the pics array, mapped by the same key-equals-field-name
     * annotations.
     */
    public static class PicsDTO {
        @SerializedName("addPersonId")
        private int addPersonId;
        @SerializedName("addPersonName")
        private String addPersonName;
        /**
         * Primitive long, 0 when the key is absent, like the int fields of this class.
         */
        @SerializedName("addTime")
        private long addTime;
        @SerializedName("id")
        private int id;
        /**
         * Stored as received; nothing here sorts pics by it, so the list keeps the order of the
         * JSON array.
         */
        @SerializedName("orderNum")
        private int orderNum;
        @SerializedName("picContent")
        private String picContent;
        @SerializedName("picTitle")
        private String picTitle;
        @SerializedName("picUrl")
        private String picUrl;
        @SerializedName("studyDataId")
        private int studyDataId;
        @SerializedName("studyDataName")
        private String studyDataName;
        @SerializedName("tenantId")
        private int tenantId;

        public int getAddPersonId() {
            return addPersonId;
        }

        public void setAddPersonId(int addPersonId) {
            this.addPersonId = addPersonId;
        }

        public String getAddPersonName() {
            return addPersonName;
        }

        public void setAddPersonName(String addPersonName) {
            this.addPersonName = addPersonName;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(int orderNum) {
            this.orderNum = orderNum;
        }

        public String getPicContent() {
            return picContent;
        }

        public void setPicContent(String picContent) {
            this.picContent = picContent;
        }

        public String getPicTitle() {
            return picTitle;
        }

        public void setPicTitle(String picTitle) {
            this.picTitle = picTitle;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getStudyDataId() {
            return studyDataId;
        }

        public void setStudyDataId(int studyDataId) {
            this.studyDataId = studyDataId;
        }

        public String getStudyDataName() {
            return studyDataName;
        }

        public void setStudyDataName(String studyDataName) {
            this.studyDataName = studyDataName;
        }

        public int getTenantId() {
            return tenantId;
        }

        public void setTenantId(int tenantId) {
            this.tenantId = tenantId;
        }
    }
}
