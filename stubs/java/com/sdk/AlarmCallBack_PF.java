// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the alarm callback (nothing calls it back here).
package com.sdk;

public class AlarmCallBack_PF {
}
