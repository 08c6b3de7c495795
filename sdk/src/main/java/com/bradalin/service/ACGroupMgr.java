/*
 * Declares the asynchronous operations on homes, rooms and the devices and users in them. Each
 * method takes its inputs plus a callback: a PayloadCallback delivers a result (a home, room,
 * device, share code or list), and a VoidCallback reports only completion. A room or device is
 * always named together with the homeId it belongs to.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Homes, rooms, their devices and their users (service zc-bind).
 */
public interface ACGroupMgr {
    void createHome(String name, PayloadCallback<ACHome> callback);

    void deleteHome(long homeId, VoidCallback callback);

    void createRoom(long homeId, String name, PayloadCallback<ACRoom> callback);

    void deleteRoom(long homeId, long roomId, VoidCallback callback);

    /**
     * Adds a device by its sub-domain and physical id; the overload below adds it by a numeric
     * deviceId. Both report the added device as an ACUserDevice.
     */
    void addDeviceToHome(String subDomain, String physicalDeviceId, long homeId, String name, PayloadCallback<ACUserDevice> callback);

    void addDeviceToHome(long deviceId, long homeId, String name, PayloadCallback<ACUserDevice> callback);

    void deleteDeviceFromHome(long deviceId, long homeId, VoidCallback callback);

    void moveDeviceToRoom(long deviceId, long homeId, long roomId, VoidCallback callback);

    void removeDeviceFromRoom(long deviceId, long homeId, long roomId, VoidCallback callback);

    void getHomeShareCode(long homeId, PayloadCallback<String> callback);

    /**
     * Takes a timeout for the share code; the overload above takes none.
     */
    void getHomeShareCode(long homeId, int timeout, PayloadCallback<String> callback);

    /**
     * The share code comes from getHomeShareCode, and the callback reports the home that was
     * joined.
     */
    void joinHomeWithShareCode(String shareCode, PayloadCallback<ACHome> callback);

    void addUserToHome(long homeId, String account, VoidCallback callback);

    void removeUserFromHome(long homeId, long userId, VoidCallback callback);

    void listHomes(PayloadCallback<List<ACHome>> callback);

    void listRooms(long homeId, PayloadCallback<List<ACRoom>> callback);

    void listHomeDevices(long homeId, PayloadCallback<List<ACUserDevice>> callback);

    /**
     * The WithStatus variants return the same lists as the plain calls, through the same callback
     * type.
     */
    void listHomeDevicesWithStatus(long homeId, PayloadCallback<List<ACUserDevice>> callback);

    void listRoomDevices(long homeId, long roomId, PayloadCallback<List<ACUserDevice>> callback);

    void listRoomDevicesWithStatus(long homeId, long roomId, PayloadCallback<List<ACUserDevice>> callback);

    void listHomeUsers(long homeId, PayloadCallback<List<ACHomeUser>> callback);

    void changeHomeName(long homeId, String name, VoidCallback callback);

    void changeRoomName(long homeId, long roomId, String name, VoidCallback callback);
}
