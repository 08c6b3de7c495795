package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * description：bind, unbind , change device owner and so on
 * <p/>
 */
public interface ACBindMgr {

  /**
   * list the devices bind to the user
   *
   * @param callback
   *     a list of ACUserDevice
   */
  void listDevices(PayloadCallback<List<ACUserDevice>> callback);

  /**
   * list the devices bind to the user with status
   *
   * @param callback
   *     a list of ACUserDevice
   */
  void listDevicesWithStatus(final PayloadCallback<List<ACUserDevice>> callback);

  /**
   * get device count bind to the user
   *
   * @param type
   *     1：only self-own device；0：only shared device；other: devices
   *     that are own or share
   * @param callback
   *     device count
   */
  void getDeviceCount(int type, PayloadCallback<Integer> callback);

  /**
   * get devices bind to the user with page
   *
   * @param type
   *     1：only self-own device；0：only shared device；other: devices that are own or share
   * @param page
   *     page
   * @param pageSize
   *     page size
   * @param callback
   *     a list of ACUserDevice
   */
  void getDevices(int type, int page , int pageSize, PayloadCallback<List<ACUserDevice>> callback);

  /**
   * list users bind to device
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param callback
   *     a list of ACDeviceUser
   */
  void listUsers(String physicalDeviceId, long subDomainId, final PayloadCallback<List<ACDeviceUser>> callback);

  /**
   * bind scanned device to the user
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainName
   *      host sub domain name
   * @param deviceName
   *     new nickname for the host
   * @param callback
   *     host info
   */
  void bindDevice(String physicalDeviceId, String subDomainName, final String deviceName,
                  final PayloadCallback<ACUserDevice> callback);

  /**
   * bind scanned device to the user with share code
   *
   * @param qrCodeStr
   *     share code string
   * @param callback
   *     host info
   */
  void bindDeviceWithShareCode(final String qrCodeStr, final PayloadCallback<ACUserDevice> callback);

  /**
   * bind device to an user
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param userId
   *     user userId
   * @param deviceName
   *     new nickname for the host
   * @param callback
   *     void callback
   */
  void bindDeviceWithUser(String physicalDeviceId, long userId, String deviceName, VoidCallback callback);


  /**
   * user unbind device
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param callback
   *     void callback
   */
  void unbindDevice(String physicalDeviceId, long subDomainId, VoidCallback callback);

  /**
   * admin unbind user
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param userId
   *     user id
   * @param subDomainId
   *      host sub domain id
   * @param callback
   *     void callback
   */
  void unbindDeviceWithUser(String physicalDeviceId, long userId, long subDomainId, final VoidCallback callback);

  /**
   * get share code of the host.
   *
   * @param physicalDeviceId
   *     physical device id
   * @param subDomainId
   *     host sub domain id
   * @param callback
   *     share code
   */
  void getShareCode(String physicalDeviceId, long subDomainId, final PayloadCallback<String> callback);

  /**
   * get share code of the host.
   *
   * @param physicalDeviceId
   *     physical device id
   * @param subDomainId
   *     host sub domain id
   * @param shareCodeDuration
   *      shareCodeExpiredDuration: the lifetime of a ShareCode
   * @param callback
   *      share code
   */
  void getShareCode(String physicalDeviceId, long subDomainId, int shareCodeDuration, final PayloadCallback<String> callback);

  /**
   * get share code for a sub domain
   *
   * @param subDomainId
   *      sub domain id
   * @param shareCodeDuration
   *      shareCodeExpiredDuration: the lifetime of a ShareCode
   * @param callback
   *      share code
   */
  void fetchShareCode(long subDomainId, int shareCodeDuration, final PayloadCallback<String> callback);


  /**
   * refresh share code for a sub domain
   *
   * @param subDomainId
   *      sub domain id
   * @param shareCodeDuration
   *      shareCodeExpiredDuration: the lifetime of a ShareCode
   * @param callback
   *      share code
   */
  void refreshShareCode(long subDomainId, int shareCodeDuration, final PayloadCallback<String> callback);


  /**
   * change device owner, the ownership will transfer to another Account
   *
   * @param physicalDeviceId
   *     the device to be transfered
   * @param subDomainId
   *      host sub domain id
   * @param newOwnerId
   *     the new owner's userId
   * @param callback
   *     void callback
   */
  void changeOwner(String physicalDeviceId, long subDomainId, long newOwnerId, VoidCallback callback);

  /**
   * modify device physical id
   *
   * @param oldPhysicalId
   *     old device physical id
   * @param newPhysicalId
   *     new device physical id
   * @param subDomainId
   *      host sub domain id
   * @param callback
   *     void callback
   */
  void changeDevice(String oldPhysicalId, String newPhysicalId, long subDomainId, VoidCallback callback);

  /**
   * change device nickname
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param deviceName
   *     new nickname for the host
   * @param callback
   *     void callback
   */
  void changeName(String physicalDeviceId, long subDomainId, String deviceName, VoidCallback callback);

  /**
   * if device online
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param domainName
   *      device Domain Name
   * @param isOnline
   *     the host is online or not (true on, false off)
   */
  void isDeviceOnline(String physicalDeviceId, final long subDomainId, String domainName, PayloadCallback<Boolean> isOnline);

  /**
   * Whether the device can be reached directly in the local network.
   *
   * @param physicalDeviceId
   *     host physical device id
   * @return
   *     true: Can be directly connected to the device
   *     false: Can not be directly connected to the device
   */
  boolean isDeviceLocalOnline(String physicalDeviceId);

  /**
   * if device bind
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param isBind
   *     the host bind or not (true bind, false not bind)
   */
  void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> isBind);

  /**
   * if device bind
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *     host sub domain id
   * @param isBind
   *     the host bind or not (true bind, false not bind)
   */
  void isDeviceBound(String physicalDeviceId, final String subDomainId, PayloadCallback<Boolean> isBind);

  /**
   * reset device token
   *
   * @param physicalDeviceId
   *      host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param callback
   *      void callback
   */
  void resetDeviceToken(String physicalDeviceId, final long subDomainId, VoidCallback callback);

  /**
   * set device public data to server
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param publicState
   *     device public data that need to be set
   * @param callback
   *     callback
   */
  void setDeviceProfile(String physicalDeviceId, long subDomainId, ACObject publicState,
                                          VoidCallback callback);


  /**
   * get device public data from server
   *
   * @param physicalDeviceId
   *     host physical device id
   * @param subDomainId
   *      host sub domain id
   * @param callback
   *     return device public data
   */
  void getDeviceProfile(String physicalDeviceId, long subDomainId, PayloadCallback<ACObject> callback);


  /**
   * send a message to the device with a timeout
   */
  void sendToDeviceWithOption(final String physicalDeviceId, final String domainId, final ACDeviceMsg msg,
                        final int timeOut, final PayloadCallback<ACDeviceMsg> callback);

  boolean isDeviceLocalOnline(long subDomainId, String physicalDeviceId);

  void bindGateway(String physicalDeviceId, String productKey, String name, PayloadCallback<ACUserDevice> callback);

  void unbindGateway(String physicalDeviceId, long subDomainId, VoidCallback callback);

  void addSubDevice(String physicalDeviceId, long subDomainId, String productKey, String name, PayloadCallback<ACUserDevice> callback);

  void deleteSubDevice(String physicalDeviceId, long subDomainId, VoidCallback callback);

  void listGateways(String productKey, PayloadCallback<List<ACUserDevice>> callback);

  void listSubDevices(String physicalDeviceId, long subDomainId, PayloadCallback<List<ACUserDevice>> callback);

  void listNewDevices(String physicalDeviceId, long subDomainId, PayloadCallback<List<ACDeviceBind>> callback);

  void openGatewayMatch(String physicalDeviceId, long subDomainId, int timeLimit, VoidCallback callback);

  void closeGatewayMatch(String physicalDeviceId, long subDomainId, VoidCallback callback);

  void evictSubDevice(String physicalDeviceId, long subDomainId, String gatewayPhysicalDeviceId, VoidCallback callback);

  void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller);

  ACDeviceMsgMarshaller getDeviceMsgMarshaller();

  void addDeviceStub(String physicalDeviceId, ACDeviceStub deviceStub);

  void sendToDeviceWithOption(String physicalDeviceId, long subDomainId, ACDeviceMsg msg, int timeoutMs, PayloadCallback<ACDeviceMsg> callback);
}
