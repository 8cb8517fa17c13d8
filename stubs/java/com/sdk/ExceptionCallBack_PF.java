// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the exception callback (nothing calls it back here).
package com.sdk;

public class ExceptionCallBack_PF {
}
