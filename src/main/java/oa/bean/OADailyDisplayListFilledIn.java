/*
 * A Serializable holder of a real name and an int state; the name stays null until set.
 */
package oa.bean;

import java.io.Serializable;

public class OADailyDisplayListFilledIn implements Serializable {

    private String realName;
    private int state;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
