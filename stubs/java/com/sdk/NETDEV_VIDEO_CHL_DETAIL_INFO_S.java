// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): one video channel of a device.
package com.sdk;

public class NETDEV_VIDEO_CHL_DETAIL_INFO_S {
    public int dwChannelID;
    /** 1 online, 0 offline. */
    public int enStatus;
    /** 0 no pan/tilt/zoom. */
    public int bPtzSupported;
}
