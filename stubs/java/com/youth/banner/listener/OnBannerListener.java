// Stand-in for the unserved Banner 1.4 (com.youth.banner): only the members this app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** The image at position (0-based) was tapped. */
    void OnBannerClick(int position);
}
