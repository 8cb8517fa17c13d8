/*
 * Holds one row of tomTarget and specificPlans, plus planId, tenantId and workId, as Gson reads
 * it. The keys match OADailyDisplayList.WorkTomPlanListDTO, so the same JSON fits either, and this
 * class declares Serializable.
 */
package oa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OADailyDisplayListTomorrowPlan implements Serializable {

    /**
     * An absent key leaves 0 in the int fields and null in tomTarget and specificPlans, because
     * the setters are not called during parsing.
     */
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
