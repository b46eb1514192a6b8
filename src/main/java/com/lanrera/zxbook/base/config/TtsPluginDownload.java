/*
 * Download entry matching TTS_PLUGIN_DOWNLOAD_URL's default JSON: url, md5 and size text.
 */
package com.lanrera.zxbook.base.config;

public class TtsPluginDownload {
    public String downloadUrl;
    public String md5;
    public String size;
}
