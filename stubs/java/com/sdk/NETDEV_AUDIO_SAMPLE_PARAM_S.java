// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the format of talk audio data.
package com.sdk;

public class NETDEV_AUDIO_SAMPLE_PARAM_S {
    public int dwChannels;
    public int dwSampleRate;
    public int enSampleFormat;
}
