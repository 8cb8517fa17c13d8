/*
 * Holds one row pairing difficultQuestions with a workaround, plus questionId, tenantId and
 * workId, as Gson reads it. The keys match OADailyDisplayList.WorkQuestionListDTO, so the same
 * JSON fits either, and this class declares Serializable.
 */
package oa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OADailyDisplayListTodayProblem implements Serializable {

    /**
     * Gson fills these fields directly by their annotated keys. An absent key leaves null in the
     * strings and 0 in the ints.
     */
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
