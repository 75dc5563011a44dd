/*
 * Collects the server addresses the client builds requests and image URLs from, all derived from
 * one base host, plus a local image folder under external storage.
 */
package com.ht.client.http;

import android.os.Environment;

public class Config {
    // the server's base address; a run or test sets it with -Ddiancan.server=http://host:port
    public final static String SERVER_HOST = System.getProperty("diancan.server", "http://203.0.113.10:8080");
    /**
     * Ends with an open query parameter, so whatever is appended to it becomes that parameter's
     * value.
     */
    public final static String SERVER_ADDRESS = SERVER_HOST + "/diancan/App?jsonParameters=";
    public final static String UPLOAD_IMG_ADDRESS = SERVER_HOST + "/diancan/upServer";
    public final static String IMG_SERVER_ADDRESS = SERVER_HOST + "/diancan";
    public final static String IMG_ADDRESS = Environment
            .getExternalStorageDirectory() + "/Android/haochida/";
}
