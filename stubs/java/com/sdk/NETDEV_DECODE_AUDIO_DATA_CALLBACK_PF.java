// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the decoded-audio callback (nothing calls it back here).
package com.sdk;

public class NETDEV_DECODE_AUDIO_DATA_CALLBACK_PF {
}
