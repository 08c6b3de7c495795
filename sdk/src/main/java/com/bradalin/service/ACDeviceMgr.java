/*
 * Asynchronous contract for managing groups, their members and their devices. Every operation
 * except the two setup methods returns its result or failure through a callback. Devices are
 * addressed by physical id together with sub-domain and, for most calls, group. The last three
 * methods handle messaging: a marshaller converts messages, stubs are registered per physical id,
 * and sendToDevice delivers a reply ACDeviceMsg.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACDeviceMgr {
    /**
     * The callback receives the id of the new group as a Long.
     */
    void createGroup(String groupName, PayloadCallback<Long> callback);

    void modifyGroup(long groupId, String groupName, VoidCallback callback);

    void deleteGroup(long groupId, VoidCallback callback);

    void disableGroup(long groupId, VoidCallback callback);

    void enableGroup(long groupId, VoidCallback callback);

    void listGroups(PayloadCallback<List<ACGroup>> callback);

    void addMember(long groupId, String account, String nickName, VoidCallback callback);

    void deleteMember(long groupId, long memberId, VoidCallback callback);

    void disableMember(long groupId, long memberId, VoidCallback callback);

    void enableMember(long groupId, long memberId, VoidCallback callback);

    void modifyMember(long groupId, long memberId, String nickName, VoidCallback callback);

    void listMembers(long groupId, PayloadCallback<List<ACMember>> callback);

    /**
     * On success, the callback receives the resulting ACDevice record.
     */
    void bindDevice(String physicalDeviceId, long subDomainId, String productKey, long groupId, String name, String macAddress, PayloadCallback<ACDevice> callback);

    void deleteDevice(String physicalDeviceId, long subDomainId, long groupId, VoidCallback callback);

    void modifyDevice(String physicalDeviceId, long subDomainId, long groupId, String name, VoidCallback callback);

    /**
     * Moves the binding from physicalDeviceId to newPhysicalDeviceId within the same sub-domain
     * and group.
     */
    void changeDevice(String physicalDeviceId, long subDomainId, long groupId, String newPhysicalDeviceId, String macAddress, VoidCallback callback);

    void disableDevice(String physicalDeviceId, long subDomainId, long groupId, VoidCallback callback);

    void enableDevice(String physicalDeviceId, long subDomainId, long groupId, VoidCallback callback);

    void listDevices(long groupId, PayloadCallback<List<ACDevice>> callback);

    /**
     * The callback receives whether the device is online as a Boolean.
     */
    void isDeviceOnline(String physicalDeviceId, long subDomainId, long groupId, PayloadCallback<Boolean> callback);

    void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller);

    /**
     * Registers a stub under the given physical id.
     */
    void addDeviceStub(String physicalDeviceId, ACDeviceStub stub);

    void sendToDevice(String physicalDeviceId, long subDomainId, ACDeviceMsg msg, PayloadCallback<ACDeviceMsg> callback);
}
