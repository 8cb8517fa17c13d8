// Stand-in for the unserved EZVIZ open SDK (com.videogo): a camera's description (the app only declares a field of it).
package com.videogo.openapi.bean;

public class EZDeviceInfo {
}
