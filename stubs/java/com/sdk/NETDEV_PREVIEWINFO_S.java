// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the preview (live view) request.
package com.sdk;

public class NETDEV_PREVIEWINFO_S {
    public int dwChannelID;
    public int dwLinkMode;
    public int dwStreamIndex;
}
