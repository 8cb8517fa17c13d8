/*
 * Holds one row of matters and results as Gson reads it, with each field bound to the key in its
 * annotation. The keys match OADailyDisplayList.CompleteListDTO, so the same JSON fits either, and
 * this class also declares Serializable.
 */
package oa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OADailyDisplayListTodayEvent implements Serializable {

    /**
     * Missing keys leave 0 in the int fields and null in matters and results, since Gson sets
     * fields directly rather than calling the setters.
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
