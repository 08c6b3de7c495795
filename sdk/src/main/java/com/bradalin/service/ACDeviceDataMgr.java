package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * description：device real-time communication with the cloud
 * <p/>
 */
public interface ACDeviceDataMgr {

  /**
   * 开启设备端快速上报，上报间隔由 time 决定。
   *
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host domain Id
   * @param time
   *      fastReport period
   * @param callback
   *      void callback
   */
  void enableDeviceFastReport(String physicalDeviceId, long subDomainId, int time, VoidCallback callback);


  /**
   * 关闭设备端快速上报
   *
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host domain Id
   * @param callback
   *      void callback
   */
  void disableDeviceFastReport(String physicalDeviceId, long subDomainId, VoidCallback callback);


  /**
   * 取消所有已设置的快速上报开关
   */
  void disableAllDeviceFastReport();


  /**
   * subscribe to the device's real-time property reports.
   *
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host domain Id
   * @param callback
   *      void callback
   */
  void subscribeProperty(String physicalDeviceId, long subDomainId, final VoidCallback callback);


  /**
   * to unSubscribe device real-time Property.
   *
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host domain Id
   * @param callback
   *      void callback
   */
  void unSubscribeProperty(String physicalDeviceId, long subDomainId, final VoidCallback callback);


  /**
   * to unSubscribe all subscribed device properties.
   */
  void unSubscribeAllProperty();

  /**
   * register a PropertyReceiver to receive data from server
   *
   * @param propertyReceiver
   *        property receiver
   */
  void registerPropertyReceiver(PropertyReceiver propertyReceiver);


  /**
   * unRegister a PropertyReceiver
   *
   * @param propertyReceiver
   *      property receiver
   */
  void unregisterPropertyReceiver(PropertyReceiver propertyReceiver);


  /**
   * subscribe to the device online status
   *
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *       host domian Id
   * @param callback
   *      VoidCallback for subscribe deviceOnlineStatus failed or successfully
   */
  void subscribeOnlineStatus(String physicalDeviceId, long subDomainId, final VoidCallback callback);


  /**
   * Counterpart of subscribeOnlineStatus. Pass the same physicalDeviceId and subDomainId used to
   * subscribe. The callback reports whether the server accepted the removal.
   * unSubscribeAllOnlineStatus covers every subscription at once.
   */
  void unSubscribeOnlineStatus(String physicalDeviceId, long subDomainId, final VoidCallback callback);


  /**
   *  unsubscribe all device online status subscriptions.
   *
   */
  void unSubscribeAllOnlineStatus();

  /**
   *  register a OnlineStatusListener to receive device online status.
   * @param onlineStatusListener
   *
   */
  void registerOnlineStatusListener(OnlineStatusListener onlineStatusListener);


  /**
   *  unReregister a OnlineStatusListener.
   * @param onlineStatusListener
   */
  void unregisterOnlineStatusListener(OnlineStatusListener onlineStatusListener);


  /**
   *  subscribe to warnings from the device
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *       host domain id
   * @param callback
   *      VoidCallback for subscribeWarning failed or successfully
   */
  void subscribeWarning(String physicalDeviceId, long subDomainId, final VoidCallback callback);

  /**
   * Counterpart of subscribeWarning. Use the same id pair given when subscribing. The callback
   * carries the success or failure of the request. unSubscribeAllWarning drops every warning
   * subscription and takes no callback.
   */
  void unSubscribeWarning(String physicalDeviceId, long subDomainId, final VoidCallback callback);

  /**
   *  unsubscribe all warning subscriptions
   *
   */
  void unSubscribeAllWarning();

  /**
   *  register a WarningReceiver to receive warning from server which was fired by the device.
   * @param warningReceiver
   *
   */
  void registerWarningReceiver(final WarningReceiver warningReceiver);


  /**
   *  unReregister a WarningReceiver.
   * @param warningReceiver
   */
  void unregisterWarningReceiver(final WarningReceiver warningReceiver);


  /**
   *  fetch from server to get history deviceProperty according to option
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host domain Id
   * @param option
   *      see QueryOption: set all the option info about the period of time to fetch deviceProperty
   * @param callback
   *      List<String> device History property package list
   */
  void fetchHistoryProperty(String physicalDeviceId, long subDomainId, final QueryOption option, final PayloadCallback<List<String>> callback);


 /**
   *  fetch current device status from server
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host domain id
   * @param callback
   *      device current Property status
   */
  void fetchCurrentProperty(String physicalDeviceId, long subDomainId, final PayloadCallback<String> callback);


  /**
   * fetch warning history from server
   *
   * @param physicalDeviceId
   *      host Physical id
   * @param subDomainId
   *      host sub domian id
   * @param callback
   *      warning history data
   */
  void fetchWarningStatus(String physicalDeviceId, long subDomainId, final PayloadCallback<String> callback);

  /**
   * Receives property reports for subscribed devices after registration through
   * registerPropertyReceiver. The source device is given by both physicalDeviceId and subDomainId,
   * and the report arrives as an unparsed string.
   */
  interface PropertyReceiver {
    void onPropertyReceive(String physicalDeviceId, long subDomainId, String data);
  }

  /**
   * Registered through registerOnlineStatusListener. online is true when the device is reported
   * connected and false when it is reported disconnected. The device is named by the same id pair
   * used in subscribeOnlineStatus.
   */
  interface OnlineStatusListener {
    void onStatusChanged(String physicalDeviceId, long subDomainId, boolean online);
  }

  /**
   * Registered through registerWarningReceiver. It gets warnings raised by a subscribed device,
   * identified by physical id and sub domain id, with the warning body passed through as a raw
   * string for the caller to parse.
   */
  interface WarningReceiver {
    void onWarningReceive(String physicalDeviceId, long subDomainId, String data);
  }
}
