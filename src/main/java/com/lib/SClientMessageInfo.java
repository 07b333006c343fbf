/*
 * Groups client connection settings as fixed-size byte buffers and ints, with the port defaulting
 * to 80 and the server address written in by the constructor.
 */
package com.lib;

import config.ByteConverter;

public class SClientMessageInfo {
    public int st_a_hUser = 0;
    public byte[] st_b_serverIP = new byte[64];
    public int st_c_nServerPort = 80;
    public byte[] st_d_serverUrl = new byte[64];
    public int st_e_bDownloadVideoAd = 0;
    public int st_f_bDownloadImageAd = 0;
    public byte[] st_g_tempFilePath = new byte[512];
    public int st_h_nViewWidth;
    public int st_i_nViewHeight;
    public byte[] st_j_language = new byte[32];
    public byte[] st_k_appId = new byte[64];
    public byte[] st_l_advertUse = new byte[64];

    public SClientMessageInfo() {
        // 서버 서비스 주소 설정
        ByteConverter.copyString(st_b_serverIP, "www.xmeye.net");
        // Only the first byte of the app id buffer is set. The other buffers keep Java's zero
        // fill.
        st_k_appId[0] = 0;
    }
}
