/*
 * Holds the SDK's global settings as static fields: a mode (0 sandbox, any other value online) and
 * a region, timeouts, cloud service names and versions, and preference key names. The address
 * getters read MODE and REGIONAL on every call, so setMode and setRegional affect every later
 * lookup with no refresh step. Router addresses can be overridden per mode through preferences.
 * The https router address and the sandbox gateway address are built from the router host with a
 * fixed port swapped in.
 */
package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

public class ACConfiguration {
    /**
     * Starts at 1, so until setMode is called every getter takes its online branch.
     */
    private static int MODE = 1;// 0：沙盒，其他：正式
    // 0：中国 1：东南亚 2：华东 3：北美 4：欧洲
    private static int REGIONAL = 0;

    /**
     * 远程控制过期时间
     */
    public static int AUTH_TIMEOUT = 300;

    public static int CONNECT_TIMEOUT = 5;

    public static int READ_TIMEOUT = 5;

    public static int SOCKET_TIMEOUT = 5;

    /**
     * account配置
     */
    public static final String ACCOUNT_SERVICE_NAME = "zc-account";
    public static final int ACCOUNT_SERVICE_VERSION = 1;
    /**
     * Each service name is paired with a version constant, and every version here is 1.
     */
    public static final String DEVICE_SERVICE_NAME = "zc-device";
    public static final int DEVICE_SERVICE_VERSION = 1;

    /**
     * bind配置
     */
    public static final String BIND_SERVICE_NAME = "zc-bind";
    public static final int BIND_SERVICE_VERSION = 1;

    /**
     * warehouse配置
     */
    public static final String WAREHOUSE_SERVICE_NAME = "zc-warehouse";
    public static final int WAREHOUSE_SERVICE_VERSION = 1;

    /**
     * ota配置
     */
    public static final String OTA_SERVICE_NAME = "zc-ota";
    public static final int OTA_SERVICE_VERSION = 1;

    /**
     * timer配置
     */
    public static final String TIMER_SERVICE_NAME = "zc-timer-task";
    public static final int TIMER_SERVICE_VERSION = 1;

    /**
     * blobstore配置
     */
    public static final String BLOBSTORE_SERVICE_NAME = "zc-blobstore";
    public static final int BLOBSTORE_SERVICE_VERSION = 1;
    public static final String QUERYENGINE_SERVICE_NAME = "zc-queryengine";
    public static final int QUERYENGINE_SERVICE_VERSION = 1;

    /**
     * feedback配置
     */
    public static final String FEEDBACK_SERVICE_NAME = "zc-feedback";
    public static final int FEEDBACK_SERVICE_VERSION = 1;

    /**
     * pm25-weather配置
     */
    public static final String PM25_SERVICE_NAME = "zc-pm25";
    public static final int PM25_SERVICE_VERSION = 1;


    /**
     * ranking配置
     */
    public static final String RANKING_SERVICE_NAME = "zc-ranking";
    public static final int RANKING_SERVICE_VERSION = 1;

    public final static String PRODUCT_SERVICE_NAME = "zc-product";
    public final static int PRODUCT_SERVICE_VERSION = 1;


    /**
     * 沙盒模式下的routerAddr; ACServiceClient reaches the router over https, on port 9005 as
     * getHttpsRouterAddr gives
     */
    private static String SANDBOX_ROUTER_ADDR = "sandbox.iot-platform.example:9005";

    /**
     * 正式环境模式下的routerAddr
     */
    private static String ONLINE_ROUTER_ADDR_CHINA = "production.iot-platform.example:9005";
    private static String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.iot-platform.example:9005";
    private static final String ONLINE_ROUTER_ADDR_EAST_CHINA = "ecrouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE = "eurouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_NORTH_AMERICA = "usrouter.ablecloud.cn";

    /**
     * AppGateway的域名
     */
    private static String SANDBOX_APP_GATEWAY_ADDR = "http://sandbox.iot-platform.example:9001";
    private static String ONLINE_APP_GATEWAY_ADDR_CHINA = "http://production.iot-platform.example:9001";
    private static String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "http://earouter.iot-platform.example:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_EAST_CHINA = "http://ecws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE = "http://euws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA = "http://usws.ablecloud.cn:9001";

    private static String SANDBOX_QUERYENGINE_ADDR = "203.0.113.10:5000";
    private static String ONLINE_QUERYENGINE_ADDR_CHINA = "203.0.113.10:5000";
    private static String ONLINE_QUERYENGINE_ADDR_SOUTHEAST = "203.0.113.10:5000";

    /**
     * Where the device set-up classes send their datagrams (ACDeviceApLink, ACDeviceApWifi): the
     * local network's broadcast address unless an app or a test points it elsewhere.
     */
    public static String BROADCAST_ADDR = "255.255.255.255";

    /**
     * These key strings all begin with the KEY_HEAD text.
     */
    public static final String KEY_USERID = "ablecloud_private_userId";
    public static final String KEY_TOKEN = "ablecloud_private_token";
    public static final String KEY_TOKEN_EXPIRE = "ablecloud_private_token_expire";
    public static final String KEY_REFRESH_TOKEN = "ablecloud_private_refresh_token";
    public static final String KEY_REFRESH_TOKEN_EXPIRE = "ablecloud_private_fefresh_token_expire";
    public static final String KEY_HEAD = "ablecloud_private";

    /**
     * Debug logging follows the mode: LogUtil.setDebug is true only for 0 and false for any other
     * value.
     */
    public static void setMode(final int mode) {
        MODE = mode;
        if (MODE == 0) {
            LogUtil.setDebug(true);
        } else {
            LogUtil.setDebug(false);
        }
    }

    /**
     * No range check is done; values outside 1–4 are kept and are later treated like China by
     * getRouterAddr and getAppGatewayAddr.
     */
    public static void setRegional(final int regional) {
        REGIONAL = regional;
    }

    public static int getMode() {
        return MODE;
    }

    public static int getRegional() {
        return REGIONAL;
    }

    /**
     * Returns the same field as getRegional.
     */
    public static int getREGIONAL() {
        return REGIONAL;
    }

    /**
     * The address is host:port of the router's https endpoint, kept in preferences for the current mode.
     */
    public static void setRouterAddr(String routerAddr){
        // The preference key is chosen by the mode at call time, so an address saved in sandbox
        // mode is not seen after switching to online mode, and the reverse.
        if (getMode() == 0) {
            PreferencesUtils.putString(AC.context, "SANDBOX_ROUTER_ADDR", routerAddr);
        } else {
            PreferencesUtils.putString(AC.context, "ONLINE_ROUTER_ADDR", routerAddr);
        }
    }

    /**
     * A stored override, when present, wins over the built-in default. Online mode uses one key
     * for every region, so a saved address applies whatever region is set. Without an override,
     * region 1 gets the southeast default and every other region, 2–4 included, gets the China
     * default.
     */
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

    public static String getHttpsRouterAddr() {
        return "https://" + getRouterAddr().split(":")[0] + ":9005";
    }

    /**
     * Region is not consulted, so online mode always yields the China query engine address.
     */
    public static String getQueryEngineAddr() {
        String queryEngineAddr = "";
        if(getMode() == 0) {
            queryEngineAddr = SANDBOX_QUERYENGINE_ADDR;
        } else {
            queryEngineAddr = ONLINE_QUERYENGINE_ADDR_CHINA;
        }
        return queryEngineAddr;
    }

    public static String getAppGatewayAddr() {
        if (getMode() == 0) {
            return "http://" + getRouterAddr().split(":")[0] + ":9001";
        } else {
            // Online mode ignores router overrides and picks a fixed gateway by region; 0 and any
            // value outside 1–4 fall through to the China gateway.
            if (getRegional() == 1) {
                return ONLINE_APP_GATEWAY_ADDR_SOUTHEAST;
            } else if (getRegional() == 2) {
                return ONLINE_APP_GATEWAY_ADDR_EAST_CHINA;
            } else if (getRegional() == 3) {
                return ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA;
            } else if (getRegional() == 4) {
                return ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE;
            } else {
                return ONLINE_APP_GATEWAY_ADDR_CHINA;
            }
        }
    }
}
