/*
 * Holds one daily work report as Gson maps it from JSON, with each field bound to the key named in
 * its @SerializedName annotation. Top-level fields give identifiers, department, user, counts and
 * date values stored as numbers. Three nested lists carry the report's detail rows, and each row
 * has its own workId and tenantId. Gson writes the fields directly, so a key missing from the JSON
 * leaves 0 in numeric fields and null in strings and lists; the getters and setters only read and
 * replace fields.
 */
package oa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OADailyDisplayList implements Serializable{

    /**
     * workNum, workId, workItems, itemsDone and itemsUnfinished are independent server values.
     * Nothing here checks them against each other or against the sizes of the lists below.
     */
    @SerializedName("workNum")
    private int workNum;
    @SerializedName("deptId")
    private int deptId;
    @SerializedName("deptName")
    private String deptName;
    @SerializedName("experience")
    private String experience;
    /**
     * fillDate and finishTime are plain longs. Gson fails the whole parse if the JSON value here
     * is fractional or too large for a long, and it leaves 0 when the key is missing.
     */
    @SerializedName("fillDate")
    private long fillDate;
    /**
     * Typed Object, so Gson keeps whatever JSON type arrives: a string stays a String, a number
     * becomes a Double, an object becomes a map, and JSON null or a missing key leaves null. Code
     * reading this field must check the runtime type before casting.
     */
    @SerializedName("fillDateEndTime")
    private Object fillDateEndTime;
    @SerializedName("fillDateStartTime")
    private Object fillDateStartTime;
    @SerializedName("finishTime")
    private long finishTime;
    @SerializedName("itemsDone")
    private int itemsDone;
    @SerializedName("itemsUnfinished")
    private int itemsUnfinished;
    @SerializedName("tenantId")
    private int tenantId;
    @SerializedName("unfCause")
    private String unfCause;
    @SerializedName("userId")
    private int userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("workId")
    private int workId;
    @SerializedName("workItems")
    private int workItems;
    /**
     * Holds rows of matters and results. The field is null, not an empty list, when the key is
     * missing.
     */
    @SerializedName("completeList")
    private List<CompleteListDTO> completeList;
    /**
     * Holds rows pairing difficultQuestions with a workaround, and is null when the key is
     * missing.
     */
    @SerializedName("workQuestionList")
    private List<WorkQuestionListDTO> workQuestionList;
    /**
     * Holds rows of tomTarget and specificPlans, and is null when the key is missing.
     */
    @SerializedName("workTomPlanList")
    private List<WorkTomPlanListDTO> workTomPlanList;

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public long getFillDate() {
        return fillDate;
    }

    public void setFillDate(long fillDate) {
        this.fillDate = fillDate;
    }

    /**
     * Returns the raw value described on the field: a String, Double, map or null.
     */
    public Object getFillDateEndTime() {
        return fillDateEndTime;
    }

    public void setFillDateEndTime(Object fillDateEndTime) {
        this.fillDateEndTime = fillDateEndTime;
    }

    public Object getFillDateStartTime() {
        return fillDateStartTime;
    }

    public void setFillDateStartTime(Object fillDateStartTime) {
        this.fillDateStartTime = fillDateStartTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public int getItemsDone() {
        return itemsDone;
    }

    public void setItemsDone(int itemsDone) {
        this.itemsDone = itemsDone;
    }

    public int getItemsUnfinished() {
        return itemsUnfinished;
    }

    public void setItemsUnfinished(int itemsUnfinished) {
        this.itemsUnfinished = itemsUnfinished;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getUnfCause() {
        return unfCause;
    }

    public void setUnfCause(String unfCause) {
        this.unfCause = unfCause;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public int getWorkItems() {
        return workItems;
    }

    public void setWorkItems(int workItems) {
        this.workItems = workItems;
    }

    /**
     * Returns the list Gson built rather than a copy, so changes made through it change this
     * report.
     */
    public List<CompleteListDTO> getCompleteList() {
        return completeList;
    }

    public void setCompleteList(List<CompleteListDTO> completeList) {
        this.completeList = completeList;
    }

    public List<WorkQuestionListDTO> getWorkQuestionList() {
        return workQuestionList;
    }

    public void setWorkQuestionList(List<WorkQuestionListDTO> workQuestionList) {
        this.workQuestionList = workQuestionList;
    }

    public List<WorkTomPlanListDTO> getWorkTomPlanList() {
        return workTomPlanList;
    }

    public void setWorkTomPlanList(List<WorkTomPlanListDTO> workTomPlanList) {
        this.workTomPlanList = workTomPlanList;
    }

    /**
     * Row type of completeList. It uses the same JSON keys as OADailyDisplayListTodayEvent, so the
     * same element parses into either. Being static, Gson can build it without an enclosing
     * report.
     */
    public static class CompleteListDTO {

        /**
         * Each row's workId and tenantId are read from that row's own JSON. Gson does not copy
         * them from the enclosing report, so they can differ from it.
         */
        @SerializedName("compltetId")
        private int compltetId;
        @SerializedName("matters")
        private String matters;
        @SerializedName("results")
        private String results;
        @SerializedName("tenantId")
        private int tenantId;
        @SerializedName("workId")
        private int workId;

        public int getCompltetId() {
            return compltetId;
        }

        public void setCompltetId(int compltetId) {
            this.compltetId = compltetId;
        }

        public String getMatters() {
            return matters;
        }

        public void setMatters(String matters) {
            this.matters = matters;
        }

        public String getResults() {
            return results;
        }

        public void setResults(String results) {
            this.results = results;
        }

        public int getTenantId() {
            return tenantId;
        }

        public void setTenantId(int tenantId) {
            this.tenantId = tenantId;
        }

        public int getWorkId() {
            return workId;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }
    }

    /**
     * Row type of workQuestionList. It uses the same JSON keys as OADailyDisplayListTodayProblem,
     * so one element parses into either.
     */
    public static class WorkQuestionListDTO {

        @SerializedName("difficultQuestions")
        private String difficultQuestions;
        @SerializedName("questionId")
        private int questionId;
        @SerializedName("tenantId")
        private int tenantId;
        @SerializedName("workId")
        private int workId;
        @SerializedName("workaround")
        private String workaround;

        public String getDifficultQuestions() {
            return difficultQuestions;
        }

        public void setDifficultQuestions(String difficultQuestions) {
            this.difficultQuestions = difficultQuestions;
        }

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public int getTenantId() {
            return tenantId;
        }

        public void setTenantId(int tenantId) {
            this.tenantId = tenantId;
        }

        public int getWorkId() {
            return workId;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }

        public String getWorkaround() {
            return workaround;
        }

        public void setWorkaround(String workaround) {
            this.workaround = workaround;
        }
    }

    /**
     * Row type of workTomPlanList. It uses the same JSON keys as OADailyDisplayListTomorrowPlan,
     * so one element parses into either.
     */
    public static class WorkTomPlanListDTO {

        @SerializedName("planId")
        private int planId;
        @SerializedName("specificPlans")
        private String specificPlans;
        @SerializedName("tenantId")
        private int tenantId;
        @SerializedName("tomTarget")
        private String tomTarget;
        @SerializedName("workId")
        private int workId;

        public int getPlanId() {
            return planId;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }

        public String getSpecificPlans() {
            return specificPlans;
        }

        public void setSpecificPlans(String specificPlans) {
            this.specificPlans = specificPlans;
        }

        public int getTenantId() {
            return tenantId;
        }

        public void setTenantId(int tenantId) {
            this.tenantId = tenantId;
        }

        public String getTomTarget() {
            return tomTarget;
        }

        public void setTomTarget(String tomTarget) {
            this.tomTarget = tomTarget;
        }

        public int getWorkId() {
            return workId;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }
    }
}
