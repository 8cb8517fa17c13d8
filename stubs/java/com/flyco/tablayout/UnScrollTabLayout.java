// Stand-in for the FlycoTabLayout classes the served io.github.h07000223:flycoTabLayout lacks (com.flyco.tablayout): only the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

/**
 * A row of tabs of equal width that does not scroll (the served CommonTabLayout), which also gives back the
 * tabs it was set with. Tabs without icons show their title only.
 */
public class UnScrollTabLayout extends CommonTabLayout {
    private ArrayList<CustomTabEntity> tabData = new ArrayList<>();

    public UnScrollTabLayout(Context context) {
        super(context);
    }

    public UnScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabData(ArrayList<CustomTabEntity> tabData) {
        boolean icons = false;
        if (tabData != null) {
            for (CustomTabEntity tab : tabData) {
                icons |= tab.getTabSelectedIcon() != 0 || tab.getTabUnselectedIcon() != 0;
            }
        }
        super.setTabData(tabData);
        setIconVisible(icons);
        this.tabData = tabData;
    }

    public ArrayList<CustomTabEntity> getTabData() {
        return tabData;
    }
}
