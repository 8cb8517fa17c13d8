// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the login result details (none are read by the app).
package com.sdk;

public class NETDEV_SELOG_INFO_S {
}
