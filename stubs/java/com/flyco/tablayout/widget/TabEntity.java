// Stand-in for the FlycoTabLayout classes the served io.github.h07000223:flycoTabLayout lacks (com.flyco.tablayout): only the members this app calls.
package com.flyco.tablayout.widget;

import com.flyco.tablayout.listener.CustomTabEntity;

/** A tab with a title and no icons. */
public class TabEntity implements CustomTabEntity {
    private final String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
