package com.ht.client.http;

import android.os.Environment;

public class Config {
    public final static String SERVER_ADDRESS = "http://203.0.113.10:8080/diancan/App?jsonParameters=";
    public final static String UPLOAD_IMG_ADDRESS = "http://203.0.113.10:8080/diancan/upServer";
    public final static String IMG_SERVER_ADDRESS = "http://203.0.113.10:8080/diancan";
    public final static String IMG_ADDRESS = Environment
            .getExternalStorageDirectory() + "/Android/haochida/";
}
