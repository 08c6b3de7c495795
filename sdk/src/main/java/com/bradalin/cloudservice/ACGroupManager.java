/*
 * Home, room, device-placement and home-sharing operations, each sent as a named request message
 * to a remote service. Every public method follows the same path. It rejects bad arguments with
 * INVALID_PARAMETERS, then rejects a logged-out session with NO_LOGIN. Otherwise it fills an ACMsg
 * with a request name and fields and passes it to the inherited sendReq. Methods that return data
 * add an ACMsgListener whose finish reads a nested object or list from the reply and hands ACHome,
 * ACRoom, ACUserDevice or ACHomeUser values to callback.success. The two status-listing methods
 * also read the static ACConstant.deviceFinds list to adjust each device's reported status.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACGroupMgr;
import com.bradalin.service.ACHome;
import com.bradalin.service.ACHomeUser;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACRoom;
import com.bradalin.service.ACUserDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own, so results reach the caller only through the callbacks. Each error
 * branch returns straight after callback.error, so a rejected call sends no request.
 */
public class ACGroupManager extends ACBaseManager implements ACGroupMgr {
    /**
     * Hands the base manager the string "zc-bind", the value 1 and the router address from
     * ACConfiguration; every request built below goes out through that base's sendReq.
     */
    public ACGroupManager() {
        super("zc-bind", 1, ACConfiguration.getRouterAddr());
    }

    /**
     * Only the name is sent; the id and owner of the new home come from the server's reply, never
     * from the caller.
     */
    @Override
    public void createHome(String name, final PayloadCallback<ACHome> callback) {
        // Argument checks run before the login check, so a bad argument is reported as
        // INVALID_PARAMETERS even while logged out. A null name reaches length() and throws
        // NullPointerException instead of calling the callback.
        if (name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // The login state is read from the account manager on every call, so logging out between
        // calls makes the next call fail locally with NO_LOGIN.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // The empty string given to getACMsg is used by every request in this class except the
        // first addDeviceToHome overload, which passes the caller's subdomain.
        ACMsg req = ACMsg.getACMsg("");
        req.setName("createHome");
        req.put("name", name);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The reply carries the new home as a nested "home" object. The local name
                // declared below shadows the parameter, so the ACHome carries the name as the
                // server stored it.
                ACObject object = resp.getACObject("home");
                long homeId = object.getLong("homeId");
                long owner = object.getLong("owner");
                String name = object.getString("name");
                callback.success(new ACHome(homeId, owner, name));
            }
        });
    }

    /**
     * Ids are treated as positive longs throughout this class; for example deleteHome(0, cb) fails
     * locally with INVALID_PARAMETERS and never reaches the network.
     */
    @Override
    public void deleteHome(long homeId, final VoidCallback callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("deleteHome");
        req.put("homeId", homeId);
        // No listener is given, so nothing in the reply is read here; how success or failure
        // reaches the VoidCallback is decided by the two-argument sendReq.
        sendReq(req, callback);
    }

    /**
     * Both a positive homeId and a non-empty name are required; a null name throws from length()
     * before any callback runs.
     */
    @Override
    public void createRoom(long homeId, String name, final PayloadCallback<ACRoom> callback) {
        if (homeId <= 0 || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("createRoom");
        req.put("homeId", homeId);
        req.put("name", name);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The ACRoom is built from the nested "room" object, and its homeId and name
                // locals shadow the parameters, so the server's values are returned rather than
                // the arguments.
                ACObject object = resp.getACObject("room");
                long homeId = object.getLong("homeId");
                long roomId = object.getLong("roomId");
                long owner = object.getLong("owner");
                String name = object.getString("name");
                callback.success(new ACRoom(homeId, roomId, owner, name));
            }
        });
    }

    /**
     * A room is addressed by its home id together with its own id, so both must be positive before
     * anything is sent.
     */
    @Override
    public void deleteRoom(long homeId, long roomId, final VoidCallback callback) {
        if (homeId <= 0 || roomId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("deleteRoom");
        req.put("homeId", homeId);
        req.put("roomId", roomId);

        sendReq(req, callback);
    }

    /**
     * Identifies the device by subdomain plus physical id. homeId must be positive, but name is
     * not checked and is sent as given, even when empty.
     */
    @Override
    public void addDeviceToHome(String subDomain, String physicalDeviceId, long homeId, String name, final PayloadCallback<ACUserDevice> callback) {
        if (subDomain.length() <= 0 || physicalDeviceId.length() <= 0 || homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // The only request here addressed to a caller-given subdomain rather than the empty one.
        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("addDeviceToHome");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("homeId", homeId);
        req.put("name", name);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The locals declared in this listener shadow physicalDeviceId, subDomain and
                // name, so the returned device reflects the reply. "subDomainName" feeds
                // subDomain, and "gatewayDeviceId" feeds gdid.
                ACObject userDevice = resp.getACObject("device");
                String aesKey = userDevice.getString("aesKey");
                long deviceId = userDevice.getLong("deviceId");
                long owner = userDevice.getLong("owner");
                String physicalDeviceId = userDevice.getString("physicalDeviceId");
                long subDomainId = userDevice.getLong("subDomainId");
                String subDomain = userDevice.getString("subDomainName");
                String name = userDevice.getString("name");
                long gdid = userDevice.getLong("gatewayDeviceId");
                long rootId = userDevice.getLong("rootId");
                // ACUserDevice takes deviceId, owner, name, subDomainId, subDomain, aesKey,
                // physicalDeviceId, gdid, rootId in that order, which differs from the order the
                // fields are read. The same call appears six times in this class, so a change to
                // it must be made in each copy.
                callback.success(new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId, gdid, rootId));
            }
        });
    }

    /**
     * Shares the request name "addDeviceToHome" with the overload above but sends a numeric
     * deviceId instead of a physical id, and uses the empty subdomain. name is again unchecked.
     */
    @Override
    public void addDeviceToHome(long deviceId, long homeId, String name, final PayloadCallback<ACUserDevice> callback) {
        if (deviceId <= 0 || homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("addDeviceToHome");
        req.put("deviceId", deviceId);
        req.put("homeId", homeId);
        req.put("name", name);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Reply parsing is identical to the subdomain overload: one nested "device" object
                // becomes one ACUserDevice.
                ACObject userDevice = resp.getACObject("device");
                String aesKey = userDevice.getString("aesKey");
                long deviceId = userDevice.getLong("deviceId");
                long owner = userDevice.getLong("owner");
                String physicalDeviceId = userDevice.getString("physicalDeviceId");
                long subDomainId = userDevice.getLong("subDomainId");
                String subDomain = userDevice.getString("subDomainName");
                String name = userDevice.getString("name");
                long gdid = userDevice.getLong("gatewayDeviceId");
                long rootId = userDevice.getLong("rootId");
                callback.success(new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId, gdid, rootId));
            }
        });
    }

    /**
     * Takes the device out of a home; both ids must be positive, and the reply is not parsed here.
     */
    @Override
    public void deleteDeviceFromHome(long deviceId, long homeId, final VoidCallback callback) {
        if (deviceId <= 0 || homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("deleteDeviceFromHome");
        req.put("deviceId", deviceId);
        req.put("homeId", homeId);
        sendReq(req, callback);
    }

    /**
     * Sends the same three fields as removeDeviceFromRoom under the same checks; only the request
     * name tells the two apart.
     */
    @Override
    public void moveDeviceToRoom(long deviceId, long homeId, long roomId, final VoidCallback callback) {
        if (deviceId <= 0 || homeId <= 0 || roomId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("moveDeviceToRoom");
        req.put("deviceId", deviceId);
        req.put("homeId", homeId);
        req.put("roomId", roomId);
        sendReq(req, callback);
    }

    /**
     * A roomId of zero or less is rejected locally, just as in moveDeviceToRoom, even though the
     * device only leaves the room.
     */
    @Override
    public void removeDeviceFromRoom(long deviceId, long homeId, long roomId, final VoidCallback callback) {
        if (deviceId <= 0 || homeId <= 0 || roomId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("removeDeviceFromRoom");
        req.put("deviceId", deviceId);
        req.put("homeId", homeId);
        req.put("roomId", roomId);
        sendReq(req, callback);
    }

    /**
     * The code sits at the top level of the reply, read with resp.getString, not inside a nested
     * object like the other results.
     */
    @Override
    public void getHomeShareCode(long homeId, final PayloadCallback<String> callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getHomeShareCode");
        req.put("homeId", homeId);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getString("shareCode"));
            }
        });
    }

    /**
     * Adds a "timeout" field to the request; timeout is not range-checked, so zero or negative
     * values are sent as given, while the overload above omits the field entirely.
     */
    @Override
    public void getHomeShareCode(long homeId, int timeout, final PayloadCallback<String> callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getHomeShareCode");
        req.put("homeId", homeId);
        req.put("timeout", timeout);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getString("shareCode"));
            }
        });
    }

    /**
     * Takes a code such as one returned by getHomeShareCode; the joined home comes back as a
     * nested "home" object parsed the same way as in createHome.
     */
    @Override
    public void joinHomeWithShareCode(String shareCode, final PayloadCallback<ACHome> callback) {
        if (shareCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("joinHomeWithShareCode");
        req.put("shareCode", shareCode);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                ACObject object = resp.getACObject("home");
                long homeId = object.getLong("homeId");
                long owner = object.getLong("owner");
                String name = object.getString("name");
                callback.success(new ACHome(homeId, owner, name));
            }
        });
    }

    /**
     * Names the user by account string, whereas removeUserFromHome takes a numeric userId; an
     * empty account is rejected and a null one throws from length().
     */
    @Override
    public void addUserToHome(long homeId, String account, final VoidCallback callback) {
        if (homeId <= 0 || account.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("addUserToHome");
        req.put("homeId", homeId);
        req.put("account", account);
        sendReq(req, callback);
    }

    /**
     * Both the home id and the user id must be positive before the request is built.
     */
    @Override
    public void removeUserFromHome(long homeId, long userId, final VoidCallback callback) {
        if (homeId <= 0 || userId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("removeUserFromHome");
        req.put("homeId", homeId);
        req.put("userId", userId);
        sendReq(req, callback);
    }

    /**
     * Has no arguments to validate, so the login test is its only local failure.
     */
    @Override
    public void listHomes(final PayloadCallback<List<ACHome>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listHomes");
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each element of "homes" becomes one ACHome in reply order. A reply with two home
                // objects yields a two-element list, and an empty "homes" list yields an empty
                // list passed to success.
                List<ACObject> objects = resp.getList("homes");
                List<ACHome> homes = new ArrayList<>();
                for (ACObject object : objects) {
                    long homeId = object.getLong("homeId");
                    long owner = object.getLong("owner");
                    String name = object.getString("name");
                    homes.add(new ACHome(homeId, owner, name));
                }
                callback.success(homes);
            }
        });
    }

    /**
     * Lists the rooms of one home; homeId must be positive.
     */
    @Override
    public void listRooms(long homeId, final PayloadCallback<List<ACRoom>> callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listRooms");
        req.put("homeId", homeId);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Rooms are rebuilt one per reply element with the same constructor order as
                // createRoom: homeId, roomId, owner, name.
                List<ACObject> objects = resp.getList("rooms");
                List<ACRoom> rooms = new ArrayList<>();
                for (ACObject object : objects) {
                    long homeId = object.getLong("homeId");
                    long roomId = object.getLong("roomId");
                    long owner = object.getLong("owner");
                    String name = object.getString("name");
                    rooms.add(new ACRoom(homeId, roomId, owner, name));
                }
                callback.success(rooms);
            }
        });
    }

    /**
     * Sends no "status" field and never calls setStatus, so these devices keep whatever status
     * ACUserDevice gives them by default.
     */
    @Override
    public void listHomeDevices(long homeId, final PayloadCallback<List<ACUserDevice>> callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listHomeDevices");
        req.put("homeId", homeId);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each element of "devices" becomes one ACUserDevice in reply order; an empty list
                // produces an empty result.
                List<ACObject> objects = resp.getList("devices");
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject object : objects) {
                    String aesKey = object.getString("aesKey");
                    long deviceId = object.getLong("deviceId");
                    long owner = object.getLong("owner");
                    String physicalDeviceId = object.getString("physicalDeviceId");
                    long subDomainId = object.getLong("subDomainId");
                    String subDomain = object.getString("subDomainName");
                    String name = object.getString("name");
                    long gdid = object.getLong("gatewayDeviceId");
                    long rootId = object.getLong("rootId");
                    devices.add(new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId, gdid, rootId));
                }
                callback.success(devices);
            }
        });
    }

    /**
     * Uses the same request name as listHomeDevices but adds "status" set to true, and reads a
     * per-device "status" field from each reply element.
     */
    @Override
    public void listHomeDevicesWithStatus(long homeId, final PayloadCallback<List<ACUserDevice>> callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listHomeDevices");
        req.put("homeId", homeId);
        req.put("status", true);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objects = resp.getList("devices");
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject object : objects) {
                    String aesKey = object.getString("aesKey");
                    long deviceId = object.getLong("deviceId");
                    long owner = object.getLong("owner");
                    String physicalDeviceId = object.getString("physicalDeviceId");
                    long subDomainId = object.getLong("subDomainId");
                    String subDomain = object.getString("subDomainName");
                    String name = object.getString("name");
                    long gdid = object.getLong("gatewayDeviceId");
                    long rootId = object.getLong("rootId");
                    // Read as a long so it can be compared with the ACUserDevice constants, then
                    // narrowed to int when stored with setStatus.
                    long status = object.getLong("status");
                    // A device also among the found devices gets status 2 when the cloud reports 0, otherwise 3
                    if (ACConstant.deviceFinds != null && ACConstant.deviceFinds.size() > 0) {
                        // The null test matters because the for-each would throw on a null list;
                        // an empty list is skipped. The list is static and filled elsewhere, so
                        // its contents at the moment finish runs decide the result.
                        for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                            // Entries match on physical id via equals, and the loop scans the
                            // whole list. With no matching entry the status from the reply is kept
                            // unchanged, so a device reported OFFLINE and absent from the list
                            // stays OFFLINE.
                            if (deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                                if (status == ACUserDevice.OFFLINE) {
                                    status = ACUserDevice.LOCAL_ONLINE;
                                } else {
                                    status = ACUserDevice.BOTH_ONLINE;
                                }
                            }
                        }
                    }
                    ACUserDevice uDevice = new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId, gdid, rootId);
                    // Status is set after construction, since the constructor takes no status
                    // argument.
                    uDevice.setStatus((int) status);
                    devices.add(uDevice);
                }
                callback.success(devices);
            }
        });
    }

    /**
     * Lists the devices in one room; the room is addressed by both its home id and its own id.
     */
    @Override
    public void listRoomDevices(long homeId, long roomId, final PayloadCallback<List<ACUserDevice>> callback) {
        if (homeId <= 0 || roomId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listRoomDevices");
        req.put("homeId", homeId);
        req.put("roomId", roomId);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Parsed exactly like listHomeDevices, one ACUserDevice per reply element with no
                // status set.
                List<ACObject> objects = resp.getList("devices");
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject object : objects) {
                    String aesKey = object.getString("aesKey");
                    long deviceId = object.getLong("deviceId");
                    long owner = object.getLong("owner");
                    String physicalDeviceId = object.getString("physicalDeviceId");
                    long subDomainId = object.getLong("subDomainId");
                    String subDomain = object.getString("subDomainName");
                    String name = object.getString("name");
                    long gdid = object.getLong("gatewayDeviceId");
                    long rootId = object.getLong("rootId");
                    devices.add(new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId, gdid, rootId));
                }
                callback.success(devices);
            }
        });
    }

    /**
     * Mirrors listHomeDevicesWithStatus for one room: same request name as listRoomDevices plus
     * "status" true, with the same found-device adjustment below.
     */
    @Override
    public void listRoomDevicesWithStatus(long homeId, long roomId, final PayloadCallback<List<ACUserDevice>> callback) {
        if (homeId <= 0 || roomId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listRoomDevices");
        req.put("status", true);
        req.put("homeId", homeId);
        req.put("roomId", roomId);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objects = resp.getList("devices");
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject object : objects) {
                    String aesKey = object.getString("aesKey");
                    long deviceId = object.getLong("deviceId");
                    long owner = object.getLong("owner");
                    String physicalDeviceId = object.getString("physicalDeviceId");
                    long subDomainId = object.getLong("subDomainId");
                    String subDomain = object.getString("subDomainName");
                    String name = object.getString("name");
                    long gdid = object.getLong("gatewayDeviceId");
                    long rootId = object.getLong("rootId");
                    long status = object.getLong("status");
                    // A device also among the found devices gets status 2 when the cloud reports 0, otherwise 3
                    if (ACConstant.deviceFinds != null && ACConstant.deviceFinds.size() > 0) {
                        // Same matching rule as the home variant: a physical id present in
                        // ACConstant.deviceFinds changes the reported status, and an absent one
                        // leaves it as reported.
                        for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                            if (deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                                if (status == ACUserDevice.OFFLINE) {
                                    status = ACUserDevice.LOCAL_ONLINE;
                                } else {
                                    status = ACUserDevice.BOTH_ONLINE;
                                }
                            }
                        }
                    }
                    ACUserDevice uDevice = new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId, gdid, rootId);
                    uDevice.setStatus((int) status);
                    devices.add(uDevice);
                }
                callback.success(devices);
            }
        });
    }

    /**
     * Each reply element becomes one ACHomeUser built from userId, homeId, userType, phone, email
     * and nickName.
     */
    @Override
    public void listHomeUsers(long homeId, final PayloadCallback<List<ACHomeUser>> callback) {
        if (homeId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listHomeUsers");
        req.put("homeId", homeId);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objects = resp.getList("users");
                List<ACHomeUser> homeUsers = new ArrayList<>();
                for (ACObject object : objects) {
                    long userId = object.getLong("userId");
                    long homeId = object.getLong("homeId");
                    // userType is kept as the long read from the reply and passed on unchanged.
                    long userType = object.getLong("userType");
                    String phone = object.getString("phone");
                    String email = object.getString("email");
                    String nickName = object.getString("nickName");
                    homeUsers.add(new ACHomeUser(userId, homeId, userType, phone, email, nickName));
                }
                callback.success(homeUsers);
            }
        });
    }

    /**
     * The new name must be non-empty; the reply is not parsed, so the caller learns only success
     * or failure.
     */
    @Override
    public void changeHomeName(long homeId, String name, final VoidCallback callback) {
        if (homeId <= 0 || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changeHomeName");
        req.put("homeId", homeId);
        req.put("name", name);
        sendReq(req, callback);
    }

    /**
     * The callback need not be final here because no listener captures it; all three of homeId,
     * roomId and a non-empty name are required.
     */
    @Override
    public void changeRoomName(long homeId, long roomId, String name, VoidCallback callback) {
        if (homeId <= 0 || roomId <= 0 || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changeRoomName");
        req.put("homeId", homeId);
        req.put("roomId", roomId);
        req.put("name", name);
        sendReq(req, callback);
    }
}
