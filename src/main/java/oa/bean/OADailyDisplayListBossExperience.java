/*
 * Holds an experience text with the id and name of the user it belongs to. Being Serializable it
 * can be passed whole, and its strings stay null until set.
 */
package oa.bean;

import java.io.Serializable;

public class OADailyDisplayListBossExperience implements Serializable {

    private String experience;
    private int userId;
    private String userName;

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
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
}
