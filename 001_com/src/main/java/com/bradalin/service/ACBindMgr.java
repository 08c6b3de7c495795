package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACBindMgr {
    void listDevices(PayloadCallback<List<ACUserDevice>> callback);

    void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback);

    void listUsers(String physicalDeviceId, long subDomainId, PayloadCallback<List<ACDeviceUser>> callback);

    void bindDevice(String physicalDeviceId, String productKey, String name, PayloadCallback<ACUserDevice> callback);

    void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback);

    void bindDeviceWithUser(String physicalDeviceId, long masterDeviceId, String name, VoidCallback callback);

    void unbindDevice(String physicalDeviceId, long subDomainId, VoidCallback callback);

    void unbindDeviceWithUser(String physicalDeviceId, long userId, long subDomainId, VoidCallback callback);

    void getShareCode(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback);

    void getShareCode(String physicalDeviceId, long subDomainId, int validDays, PayloadCallback<String> callback);

    void changeOwner(String physicalDeviceId, long subDomainId, long newOwnerId, VoidCallback callback);

    void changeDevice(String physicalDeviceId, String newPhysicalDeviceId, long subDomainId, VoidCallback callback);

    void changeName(String physicalDeviceId, long subDomainId, String name, VoidCallback callback);

    void isDeviceOnline(String physicalDeviceId, long subDomainId, String ip, PayloadCallback<Boolean> callback);

    boolean isDeviceLocalOnline(long subDomainId, String physicalDeviceId);

    void isDeviceBound(String physicalDeviceId, String productKey, PayloadCallback<Boolean> callback);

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

    void setDeviceProfile(String physicalDeviceId, long subDomainId, ACObject profile, VoidCallback callback);

    void getDeviceProfile(String physicalDeviceId, long subDomainId, PayloadCallback<ACObject> callback);

    void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller);

    ACDeviceMsgMarshaller getDeviceMsgMarshaller();

    void addDeviceStub(String physicalDeviceId, ACDeviceStub deviceStub);

    void sendToDeviceWithOption(String physicalDeviceId, long subDomainId, ACDeviceMsg msg, int timeoutMs, PayloadCallback<ACDeviceMsg> callback);
}
