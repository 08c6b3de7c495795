package com.bradalin.common;

import com.bradalin.utils.LogUtil;

/**
 * Process-wide static settings. Mode and regional decide which host every address getter returns,
 * so set them before any address is read.
 */
public class ACConfiguration {

  // mode: 0 sandbox, 1 online
  private static int MODE = 1;

  // regional: 0 China, 1 southeast, 2 east China, 3 North America, 4 central Europe
  private static int REGIONAL = 0;

  public static int AUTH_TIMEOUT = 5 * 60;

  public static int CONNECT_TIMEOUT = 5;

  public static int READ_TIMEOUT = 5;

  public final static String ACCOUNT_SERVICE_NAME = "zc-account";
  public final static int ACCOUNT_SERVICE_VERSION = 1;

  public final static String BIND_SERVICE_NAME = "zc-bind";
  public final static int BIND_SERVICE_VERSION = 1;

  public final static String WAREHOUSE_SERVICE_NAME = "zc-warehouse";
  public final static int WAREHOUSE_SERVICE_VERSION = 1;

  public final static String OTA_SERVICE_NAME = "zc-ota";
  public final static int OTA_SERVICE_VERSION = 1;

  public final static String TIMER_SERVICE_NAME = "zc-timer-task";
  public final static int TIMER_SERVICE_VERSION = 1;

  public final static String BLOBSTORE_SERVICE_NAME = "zc-blobstore";
  public final static int BLOBSTORE_SERVICE_VERSION = 1;

  public final static String FEEDBACK_SERVICE_NAME = "zc-feedback";
  public final static int FEEDBACK_SERVICE_VERSION = 1;

  public final static String PM25_SERVICE_NAME = "zc-pm25";
  public final static int PM25_SERVICE_VERSION = 1;

  public final static String RANKING_SERVICE_NAME = "zc-ranking";
  public final static int RANKING_SERVICE_VERSION = 1;

  public final static String PRODUCT_SERVICE_NAME = "zc-product";
  public final static int PRODUCT_SERVICE_VERSION = 1;

  private static String SANDBOX_ROUTER_ADDR = "test.ablecloud.cn";
  private static final String ONLINE_ROUTER_ADDR_CHINA = "router.ablecloud.cn";
  private static final String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.ablecloud.cn";
  private static final String ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE = "eurouter.ablecloud.cn";
  private static final String ONLINE_ROUTER_ADDR_NORTH_AMERICA = "usrouter.ablecloud.cn";

  private static final String ONLINE_APP_GATEWAY_ADDR_CHINA = "https://ws.ablecloud.cn:9006";
  private static final String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "https://eaws.ablecloud.cn:9006";
  private static final String ONLINE_APP_GATEWAY_ADDR_EAST_CHINA = "https://ecws.ablecloud.cn:9006";
  private static final String ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE = "https://euws.ablecloud.cn:9006";
  private static final String ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA = "https://usws.ablecloud.cn:9006";

  /**
   * Storage keys for the saved login state. Changing any literal leaves values saved under the old
   * key unread.
   */
  public final static String KEY_USERID = "ablecloud" + "_private_userId";
  public final static String KEY_TOKEN = "ablecloud" + "_private_token";
  public final static String KEY_TOKEN_EXPIRE = "ablecloud" + "_private_token_expire";
  public final static String KEY_REFRESH_TOKEN = "ablecloud" + "_private_refresh_token";
  public final static String KEY_REFRESH_TOKEN_EXPIRE = "ablecloud" + "_private_fefresh_token_expire";
  public final static String KEY_HEAD = "ablecloud" + "_private";

  /**
   * Only mode 0 turns debug logging on. Any other value turns it off and is treated as online by
   * the address getters.
   */
  public static void setMode(int mode) {
    MODE = mode;
    if (mode == 0) {
      LogUtil.setDebug(true);
    } else {
      LogUtil.setDebug(false);
    }
  }

  public static void setRegional(int regional) {
    REGIONAL = regional;
  }

  public static int getMode() {
    return MODE;
  }

  public static int getRegional() {
    return REGIONAL;
  }

  /**
   * Replaces only the sandbox host. It has an effect only while mode is 0, because the online
   * hosts are fixed.
   */
  public static void setRouterAddr(String ROUTER_ADDR) {
    SANDBOX_ROUTER_ADDR = ROUTER_ADDR;
  }

  /**
   * Regional 2 and any unlisted value fall through to the last branch and get the China router.
   */
  public static String getRouterAddr() {
    if (getMode() == 0) {
      return "https" + "://" + SANDBOX_ROUTER_ADDR + ":9005";
    } else {
      if (getRegional() == 4) {
        return "https" + "://" + ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE + ":9005";
      } else if (getRegional() == 3) {
        return "https" + "://" + ONLINE_ROUTER_ADDR_NORTH_AMERICA + ":9005";
      } else if (getRegional() == 1) {
        return "https" + "://" + ONLINE_ROUTER_ADDR_SOUTHEAST + ":9005";
      } else {
        return "https" + "://" + ONLINE_ROUTER_ADDR_CHINA;
      }
    }
  }

  /**
   * Every branch appends port 9005. Regional 2 and unknown values map to the China host.
   */
  public static String getHttpsRouterAddr() {
    if (getMode() == 0) {
      return "https" + "://" + SANDBOX_ROUTER_ADDR + ":9005";
    } else {
      if (getRegional() == 4) {
        return "https" + "://" + ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE+ ":9005";
      } else if (getRegional() == 3) {
        return "https" + "://" + ONLINE_ROUTER_ADDR_NORTH_AMERICA+ ":9005";
      } else if (getRegional() == 1) {
        return "https" + "://" + ONLINE_ROUTER_ADDR_SOUTHEAST+ ":9005";
      } else {
        return "https" + "://" + ONLINE_ROUTER_ADDR_CHINA + ":9005";
      }
    }
  }

  /**
   * Sandbox reuses the router host on port 9006. Online, region 2 has its own gateway here, unlike
   * the router getters, and unknown values fall back to China.
   */
  public static String getAppGatewayAddr() {
    if (getMode() == 0) {
      return "https" + "://" + SANDBOX_ROUTER_ADDR + ":9006";
    } else {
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
