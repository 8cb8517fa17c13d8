/*
 * A Serializable holder of a single int state, 0 until set.
 */
package oa.bean;

import java.io.Serializable;

public class OADailyDisplayListWorkHead implements Serializable {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
