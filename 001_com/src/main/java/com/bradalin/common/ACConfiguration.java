package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

public class ACConfiguration {
    private static int MODE = 1;
    private static int REGIONAL = 0;
    public static int AUTH_TIMEOUT = 300;
    public static int CONNECT_TIMEOUT = 5;
    public static int SOCKET_TIMEOUT = 5;

    public static final String ACCOUNT_SERVICE_NAME = "zc-account";
    public static final int ACCOUNT_SERVICE_VERSION = 1;
    public static final String DEVICE_SERVICE_NAME = "zc-device";
    public static final int DEVICE_SERVICE_VERSION = 1;
    public static final String BIND_SERVICE_NAME = "zc-bind";
    public static final int BIND_SERVICE_VERSION = 1;
    public static final String OTA_SERVICE_NAME = "zc-ota";
    public static final int OTA_SERVICE_VERSION = 1;
    public static final String TIMER_SERVICE_NAME = "zc-timer-task";
    public static final int TIMER_SERVICE_VERSION = 1;
    public static final String BLOBSTORE_SERVICE_NAME = "zc-blobstore";
    public static final int BLOBSTORE_SERVICE_VERSION = 1;
    public static final String QUERYENGINE_SERVICE_NAME = "zc-queryengine";
    public static final int QUERYENGINE_SERVICE_VERSION = 1;


    private static String SANDBOX_ROUTER_ADDR = "sandbox.iot-platform.example:5000";
    private static String ONLINE_ROUTER_ADDR_CHINA = "production.iot-platform.example:5000";
    private static String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.iot-platform.example:5000";

    private static String SANDBOX_APP_GATEWAY_ADDR = "http://sandbox.iot-platform.example:9001";
    private static String ONLINE_APP_GATEWAY_ADDR_CHINA = "http://production.iot-platform.example:9001";
    private static String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "http://earouter.iot-platform.example:9001";

    private static String SANDBOX_QUERYENGINE_ADDR = "203.0.113.10:5000";
    private static String ONLINE_QUERYENGINE_ADDR_CHINA = "203.0.113.10:5000";
    private static String ONLINE_QUERYENGINE_ADDR_SOUTHEAST = "203.0.113.10:5000";

    public static final String KEY_USERID = "ablecloud_private_userId";
    public static final String KEY_TOKEN = "ablecloud_private_token";
    public static final String KEY_HEAD = "ablecloud_private";

    public static void setMode(int mode){
        MODE = mode;
    }

    public static void setRegional(int regional){
        REGIONAL = regional;
    }

    public static int getMode(){
        return MODE;
    }

    public static int getREGIONAL() {
        return REGIONAL;
    }

    public static void setRouterAddr(String routerAddr){
        if (getMode() == 0) {
            PreferencesUtils.putString(AC.context, "SANDBOX_ROUTER_ADDR", routerAddr);
        } else {
            PreferencesUtils.putString(AC.context, "ONLINE_ROUTER_ADDR", routerAddr);
        }
    }

    public static String getRouterAddr() {
        String routerAddr = "";
        if(getMode() == 0) {
            routerAddr = PreferencesUtils.getString(AC.context, "SANDBOX_ROUTER_ADDR", SANDBOX_ROUTER_ADDR);
        } else {
            if(getREGIONAL() == 1){
                routerAddr = PreferencesUtils.getString(AC.context, "ONLINE_ROUTER_ADDR", ONLINE_ROUTER_ADDR_SOUTHEAST);
            }else {
                routerAddr = PreferencesUtils.getString(AC.context, "ONLINE_ROUTER_ADDR", ONLINE_ROUTER_ADDR_CHINA);
            }
        }
        return routerAddr;
    }

    public static String getQueryEngineAddr() {
        String queryEngineAddr = "";
        if(getMode() == 0) {
            queryEngineAddr = SANDBOX_QUERYENGINE_ADDR;
        } else {
            queryEngineAddr = ONLINE_QUERYENGINE_ADDR_CHINA;
        }
        return queryEngineAddr;
    }

    public static String getAppGatewayAddr(){
        String appGatewayAddr = "";
        if(getMode() == 0){
            appGatewayAddr = SANDBOX_APP_GATEWAY_ADDR;
        }else{
            if(getREGIONAL() == 1){
                appGatewayAddr = ONLINE_APP_GATEWAY_ADDR_SOUTHEAST;
            }else {
                appGatewayAddr = ONLINE_APP_GATEWAY_ADDR_CHINA;
            }
        }
        return appGatewayAddr;
    }
}
