// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the login data of a device.
package com.sdk;

public class NETDEV_DEVICE_LOGIN_INFO_S {
    public String szIPAddr;
    public int dwPort;
    public String szUserName;
    public String szPassword;
}
