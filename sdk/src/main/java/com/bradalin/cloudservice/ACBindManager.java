/*
 * Turns device binding, sharing, gateway and device-message calls into named requests for the bind
 * service, and turns each reply into the callback's payload. A public method validates through
 * check, builds its message directly or through device, and hands it to sendReq. Void results go
 * to sendReq plainly; other results go through sendDevice, sendDevices, sendShareCode or
 * sendBoolean, whose listeners each read one reply key. Error replies and transport failures never
 * reach those listeners, because ACBaseManager sends them to callback.error. Local reachability
 * comes from the shared ACConstant.deviceFinds list, and device messages use the marshaller and
 * stubs held in static fields of ACDeviceManager.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceMsgMarshaller;
import com.bradalin.service.ACDeviceStub;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACKLVDeviceMsgMarshaller;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Client for binding devices to users, sharing them, gateways and their sub-devices, and device
 * messages (service zc-bind). Every method checks its arguments, then the login, and on either
 * failure calls callback.error once and sends nothing. The device message marshaller and the
 * device stubs are the ones ACDeviceManager holds.
 */
public class ACBindManager extends ACBaseManager implements ACBindMgr {
    public ACBindManager() {
        // The router address is read once here and kept in the routerAddr field that every request
        // of this instance uses. A later mode or address change does not alter that field.
        super(ACConfiguration.BIND_SERVICE_NAME, ACConfiguration.BIND_SERVICE_VERSION, ACConfiguration.getRouterAddr());
    }

    /**
     * Argument and login checks: false, with the callback told, when the request must not go.
     */
    private boolean check(boolean valid, BaseCallback callback) {
        if (!valid) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return false;
        }
        // Login is tested only after the arguments, so a bad argument reports INVALID_PARAMETERS
        // even when nobody is logged in. Methods that pass true get only the login test.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return false;
        }
        return true;
    }

    /**
     * Builds a request that names the command and carries the device's physical id and sub-domain
     * id, the pair most per-device commands need. Callers put their extra fields on the returned
     * message before sending.
     */
    private static ACMsg device(String name, String physicalDeviceId, long subDomainId) {
        ACMsg req = ACMsg.getACMsg("");
        req.setName(name);
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("subDomainId", subDomainId);
        return req;
    }

    private static ACUserDevice toUserDevice(ACObject object) {
        // Reads the reply object's keys in the same order as the constructor arguments. Status is
        // not a constructor argument and is set afterwards, which is what lets
        // listDevicesWithStatus overwrite it.
        ACUserDevice device = new ACUserDevice(object.getLong("deviceId"), object.getLong("owner"), object.getString("name"),
                object.getLong("subDomainId"), object.getString("subDomainName"), object.getString("aesKey"),
                object.getString("physicalDeviceId"), object.getLong("gatewayDeviceId"), object.getLong("rootId"));
        device.setStatus(object.getInt("status"));
        return device;
    }

    /**
     * Used by every command whose reply holds a single "device" object, such as bindDevice,
     * bindDeviceWithShareCode, bindGateway and addSubDevice.
     */
    private void sendDevice(ACMsg req, final PayloadCallback<ACUserDevice> callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(toUserDevice(resp.getACObject("device")));
            }
        });
    }

    private void sendDevices(ACMsg req, final PayloadCallback<List<ACUserDevice>> callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Devices keep the order of the reply's "devices" list; an empty list gives the
                // callback an empty result list.
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject object : resp.<ACObject>getList("devices")) {
                    devices.add(toUserDevice(object));
                }
                callback.success(devices);
            }
        });
    }

    /**
     * Shared by both getShareCode forms, fetchShareCode and refreshShareCode, which differ only in
     * the request they build.
     */
    private void sendShareCode(ACMsg req, final PayloadCallback<String> callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getString("shareCode"));
            }
        });
    }

    /**
     * The reply key differs per command: isDeviceOnline reads "online" and isDeviceBound reads
     * "isBound".
     */
    private void sendBoolean(ACMsg req, final String key, final PayloadCallback<Boolean> callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success(resp.getBoolean(key));
            }
        });
    }

    @Override
    public void listDevices(PayloadCallback<List<ACUserDevice>> callback) {
        // Only the login is tested, since this command takes no arguments.
        if (!check(true, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listDevices");
        sendDevices(req, callback);
    }

    /**
     * Same command as listDevices with the status flag. A device among the found local devices
     * gets LOCAL_ONLINE when the cloud reports it offline, otherwise BOTH_ONLINE.
     */
    @Override
    public void listDevicesWithStatus(final PayloadCallback<List<ACUserDevice>> callback) {
        if (!check(true, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listDevices");
        req.put("status", true);
        // Wraps the caller's callback so the local adjustment runs before the caller sees the
        // list; errors pass through unchanged.
        sendDevices(req, new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> devices) {
                for (ACUserDevice device : devices) {
                    // Matches on physical id alone, whatever the sub-domain. Example: a device the
                    // cloud reports OFFLINE but that was found locally becomes LOCAL_ONLINE, and
                    // one with any other cloud status becomes BOTH_ONLINE. Devices not found
                    // locally keep the cloud status.
                    if (isDeviceLocalOnline(device.getPhysicalDeviceId())) {
                        device.setStatus(device.getStatus() == ACUserDevice.OFFLINE ? ACUserDevice.LOCAL_ONLINE : ACUserDevice.BOTH_ONLINE);
                    }
                }
                callback.success(devices);
            }

            @Override
            public void error(ACException error) {
                callback.error(error);
            }
        });
    }

    /**
     * type 0: every device of the user, 1: the devices it owns, 2: the devices shared with it.
     */
    @Override
    public void getDeviceCount(int type, final PayloadCallback<Integer> callback) {
        // Only negative types are refused here; a value above 2 passes the check and is sent as
        // given.
        if (!check(type >= 0, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getDeviceCount");
        req.put("type", type);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The reply's "count" value goes to the callback unchanged.
                callback.success(resp.getInt("count"));
            }
        });
    }

    @Override
    public void getDevices(int type, int page, int pageSize, PayloadCallback<List<ACUserDevice>> callback) {
        // Page 0 passes the check, but pageSize must be at least 1; for example page=0,
        // pageSize=20 is sent, while pageSize=0 is refused.
        if (!check(type >= 0 && page >= 0 && pageSize > 0, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getDevices");
        req.put("type", type);
        req.put("page", page);
        req.put("pageSize", pageSize);
        sendDevices(req, callback);
    }

    @Override
    public void listUsers(String physicalDeviceId, long subDomainId, final PayloadCallback<List<ACDeviceUser>> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("listUsers", physicalDeviceId, subDomainId), callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACDeviceUser> users = new ArrayList<>();
                for (ACObject object : resp.<ACObject>getList("users")) {
                    // Each entry of "users" becomes one ACDeviceUser; userType is read as a long
                    // like the ids.
                    users.add(new ACDeviceUser(object.getLong("userId"), object.getLong("deviceId"), object.getLong("userType"),
                            object.getString("phone"), object.getString("email"), object.getString("nickName")));
                }
                callback.success(users);
            }
        });
    }

    @Override
    public void bindDevice(String physicalDeviceId, String subDomainName, String deviceName, PayloadCallback<ACUserDevice> callback) {
        // Only the physical id and the sub-domain name are checked; deviceName may be empty.
        if (!check(physicalDeviceId.length() > 0 && subDomainName.length() > 0, callback)) {
            return;
        }
        // The sub-domain name goes into the message context through getACMsg instead of into a
        // field.
        ACMsg req = ACMsg.getACMsg(subDomainName);
        req.setName("bindDevice");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("name", deviceName);
        sendDevice(req, callback);
    }

    @Override
    public void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback) {
        if (!check(shareCode.length() > 0, callback)) {
            return;
        }
        // Only the share code is sent; the returned device is built from the reply.
        ACMsg req = ACMsg.getACMsg("");
        req.setName("bindDeviceWithShareCode");
        req.put("shareCode", shareCode);
        sendDevice(req, callback);
    }

    /**
     * The owner binds its device to another user under the given name.
     */
    @Override
    public void bindDeviceWithUser(String physicalDeviceId, long userId, String deviceName, VoidCallback callback) {
        // The target user id must be positive. This request carries no sub-domain id.
        if (!check(physicalDeviceId.length() > 0 && userId > 0, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("bindDeviceWithUser");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("userId", userId);
        req.put("name", deviceName);
        sendReq(req, callback);
    }

    @Override
    public void unbindDevice(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        // Unlike most commands here, the result is void, so the base sendReq reports success
        // without reading the reply.
        sendReq(device("unbindDevice", physicalDeviceId, subDomainId), callback);
    }

    @Override
    public void unbindDeviceWithUser(String physicalDeviceId, long userId, long subDomainId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0 && userId > 0, callback)) {
            return;
        }
        // The user to remove is added to the common device request under "userId".
        ACMsg req = device("unbindDeviceWithUser", physicalDeviceId, subDomainId);
        req.put("userId", userId);
        sendReq(req, callback);
    }

    @Override
    public void getShareCode(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        // This form sends no timeout field.
        sendShareCode(device("getShareCode", physicalDeviceId, subDomainId), callback);
    }

    /**
     * The code is valid for timeout seconds.
     */
    @Override
    public void getShareCode(String physicalDeviceId, long subDomainId, int timeout, PayloadCallback<String> callback) {
        // The timeout must be at least one second to pass the check.
        if (!check(physicalDeviceId.length() > 0 && timeout > 0, callback)) {
            return;
        }
        ACMsg req = device("getShareCode", physicalDeviceId, subDomainId);
        req.put("timeout", timeout);
        sendShareCode(req, callback);
    }

    /**
     * A code that shares every device of the sub-domain that the user owns; the same code until it
     * expires or is refreshed.
     */
    @Override
    public void fetchShareCode(long subDomainId, int timeout, PayloadCallback<String> callback) {
        // Unlike the per-device commands, which never test subDomainId, both this and
        // refreshShareCode require it to be positive.
        if (!check(subDomainId > 0 && timeout > 0, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("fetchShareCode");
        req.put("subDomainId", subDomainId);
        req.put("timeout", timeout);
        sendShareCode(req, callback);
    }

    @Override
    public void refreshShareCode(long subDomainId, int timeout, PayloadCallback<String> callback) {
        if (!check(subDomainId > 0 && timeout > 0, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        // Same fields as fetchShareCode; only the command name differs.
        req.setName("refreshShareCode");
        req.put("subDomainId", subDomainId);
        req.put("timeout", timeout);
        sendShareCode(req, callback);
    }

    @Override
    public void changeOwner(String physicalDeviceId, long subDomainId, long newOwnerId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0 && newOwnerId > 0, callback)) {
            return;
        }
        ACMsg req = device("changeOwner", physicalDeviceId, subDomainId);
        // The new owner travels under the same "userId" key that the other user-targeted commands
        // use.
        req.put("userId", newOwnerId);
        sendReq(req, callback);
    }

    @Override
    public void changeDevice(String oldPhysicalId, String newPhysicalId, long subDomainId, VoidCallback callback) {
        if (!check(oldPhysicalId.length() > 0 && newPhysicalId.length() > 0, callback)) {
            return;
        }
        // The old id fills physicalDeviceId through device, and the replacement goes under its own
        // key.
        ACMsg req = device("changeDevice", oldPhysicalId, subDomainId);
        req.put("newPhysicalDeviceId", newPhysicalId);
        sendReq(req, callback);
    }

    @Override
    public void changeName(String physicalDeviceId, long subDomainId, String deviceName, VoidCallback callback) {
        // Unlike bindDevice, this command refuses an empty name.
        if (!check(physicalDeviceId.length() > 0 && deviceName.length() > 0, callback)) {
            return;
        }
        ACMsg req = device("changeName", physicalDeviceId, subDomainId);
        req.put("name", deviceName);
        sendReq(req, callback);
    }

    @Override
    public void isDeviceOnline(String physicalDeviceId, long subDomainId, String domainName, PayloadCallback<Boolean> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        // Goes to the cloud for the answer, whereas isDeviceLocalOnline looks only at the local
        // discovery list.
        sendBoolean(device("isDeviceOnline", physicalDeviceId, subDomainId), "online", callback);
    }

    @Override
    public boolean isDeviceLocalOnline(String physicalDeviceId) {
        // Scans the discovery list in order and returns true at the first match, whatever its
        // sub-domain; an empty list gives false.
        for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
            if (deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDeviceLocalOnline(long subDomainId, String physicalDeviceId) {
        for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
            // Both the sub-domain id and the physical id must match the same discovered entry.
            if (deviceFind.getSubDomainId() == subDomainId && deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> callback) {
        // Delegates to the three-argument form with an empty sub-domain name.
        isDeviceBound(physicalDeviceId, "", callback);
    }

    @Override
    public void isDeviceBound(String physicalDeviceId, String subDomain, PayloadCallback<Boolean> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        // The sub-domain name goes into the message context; the answer is read from "isBound".
        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("isDeviceBound");
        req.put("physicalDeviceId", physicalDeviceId);
        sendBoolean(req, "isBound", callback);
    }

    @Override
    public void resetDeviceToken(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("resetDeviceToken", physicalDeviceId, subDomainId), callback);
    }

    @Override
    public void setDeviceProfile(String physicalDeviceId, long subDomainId, ACObject profile, VoidCallback callback) {
        // The profile must be non-null; it is sent as a nested object under "profile".
        if (!check(physicalDeviceId.length() > 0 && profile != null, callback)) {
            return;
        }
        ACMsg req = device("setDeviceProfile", physicalDeviceId, subDomainId);
        req.put("profile", profile);
        sendReq(req, callback);
    }

    @Override
    public void getDeviceProfile(String physicalDeviceId, long subDomainId, final PayloadCallback<ACObject> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("getDeviceProfile", physicalDeviceId, subDomainId), callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The reply's "profile" object is handed to the callback as it came.
                callback.success(resp.getACObject("profile"));
            }
        });
    }

    @Override
    public void bindGateway(String physicalDeviceId, String subDomainName, String name, PayloadCallback<ACUserDevice> callback) {
        if (!check(physicalDeviceId.length() > 0 && subDomainName.length() > 0, callback)) {
            return;
        }
        // Built like bindDevice, with the sub-domain name in the context; only the command name
        // differs.
        ACMsg req = ACMsg.getACMsg(subDomainName);
        req.setName("bindGateway");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("name", name);
        sendDevice(req, callback);
    }

    @Override
    public void unbindGateway(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("unbindGateway", physicalDeviceId, subDomainId), callback);
    }

    /**
     * Adds a new device that a gateway found (see listNewDevices) to that gateway.
     */
    @Override
    public void addSubDevice(String physicalDeviceId, long subDomainId, String subDomainName, String name, PayloadCallback<ACUserDevice> callback) {
        // Only the physical id and the sub-domain name are checked; name may be empty.
        if (!check(physicalDeviceId.length() > 0 && subDomainName.length() > 0, callback)) {
            return;
        }
        ACMsg req = device("addSubDevice", physicalDeviceId, subDomainId);
        // The sub-domain name is set on the context after device builds the message, so the
        // request carries both the sub-domain id field and the name.
        req.getContext().setSubDomain(subDomainName);
        req.put("name", name);
        sendDevice(req, callback);
    }

    @Override
    public void deleteSubDevice(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("deleteSubDevice", physicalDeviceId, subDomainId), callback);
    }

    @Override
    public void listGateways(String subDomainName, PayloadCallback<List<ACUserDevice>> callback) {
        // Only the login is tested; subDomainName goes into the context without a check.
        if (!check(true, callback)) {
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomainName);
        req.setName("listGateways");
        sendDevices(req, callback);
    }

    @Override
    public void listSubDevices(String physicalDeviceId, long subDomainId, PayloadCallback<List<ACUserDevice>> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendDevices(device("listSubDevices", physicalDeviceId, subDomainId), callback);
    }

    @Override
    public void listNewDevices(String physicalDeviceId, long subDomainId, final PayloadCallback<List<ACDeviceBind>> callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("listNewDevices", physicalDeviceId, subDomainId), callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACDeviceBind> devices = new ArrayList<>();
                for (ACObject object : resp.<ACObject>getList("devices")) {
                    // New-device entries carry only a sub-domain id and a physical id; each is
                    // flagged as new before it is returned.
                    ACDeviceBind device = new ACDeviceBind(object.getLong("subDomainId"), object.getString("physicalDeviceId"));
                    device.setIsNewDevice(true);
                    devices.add(device);
                }
                callback.success(devices);
            }
        });
    }

    /**
     * The gateway takes new devices for timeLimit seconds.
     */
    @Override
    public void openGatewayMatch(String physicalDeviceId, long subDomainId, int timeLimit, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0 && timeLimit > 0, callback)) {
            return;
        }
        ACMsg req = device("openGatewayMatch", physicalDeviceId, subDomainId);
        // The limit is sent under the key "timeout".
        req.put("timeout", timeLimit);
        sendReq(req, callback);
    }

    @Override
    public void closeGatewayMatch(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0, callback)) {
            return;
        }
        sendReq(device("closeGatewayMatch", physicalDeviceId, subDomainId), callback);
    }

    @Override
    public void evictSubDevice(String physicalDeviceId, long subDomainId, String gatewayPhysicalDeviceId, VoidCallback callback) {
        if (!check(physicalDeviceId.length() > 0 && gatewayPhysicalDeviceId.length() > 0, callback)) {
            return;
        }
        ACMsg req = device("evictSubDevice", physicalDeviceId, subDomainId);
        // Both the device's and the gateway's physical ids must be non-empty.
        req.put("gatewayPhysicalDeviceId", gatewayPhysicalDeviceId);
        sendReq(req, callback);
    }

    @Override
    public void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller) {
        // Stored in a static field of ACDeviceManager, so it is shared process-wide. sendToDevice
        // reads this field again for every message and every reply.
        ACDeviceManager.deviceMsgMarshaller = marshaller;
    }

    @Override
    public ACDeviceMsgMarshaller getDeviceMsgMarshaller() {
        return ACDeviceManager.deviceMsgMarshaller;
    }

    @Override
    public void addDeviceStub(String physicalDeviceId, ACDeviceStub deviceStub) {
        // A null stub is ignored rather than stored.
        if (deviceStub != null) {
            ACDeviceManager.deviceStubs.put(physicalDeviceId, deviceStub);
        }
    }

    @Override
    public void sendToDeviceWithOption(String physicalDeviceId, String subDomain, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> callback) {
        ACMsg req = ACMsg.getACMsg(subDomain);
        // The sub-domain name is carried both in the context and as the "subDomain" field.
        req.put("subDomain", subDomain);
        sendToDevice(req, physicalDeviceId, msg, timeout, callback);
    }

    @Override
    public void sendToDeviceWithOption(String physicalDeviceId, long subDomainId, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> callback) {
        ACMsg req = ACMsg.getACMsg("");
        // This form sends the sub-domain id instead of a name.
        req.put("subDomainId", subDomainId);
        sendToDevice(req, physicalDeviceId, msg, timeout, callback);
    }

    /**
     * A KLV content goes as KLV, anything else through the app's marshaller. In sandbox mode a
     * device stub added for the physical id answers instead of the cloud.
     */
    private void sendToDevice(ACMsg req, String physicalDeviceId, ACDeviceMsg msg, int timeout, final PayloadCallback<ACDeviceMsg> callback) {
        if (!check(physicalDeviceId.length() > 0 && msg != null, callback)) {
            return;
        }
        ACDeviceStub stub = ACDeviceManager.deviceStubs.get(physicalDeviceId);
        // A stub is used only in mode 0 and only when one was added for this id. It answers on the
        // caller's thread, sends no request, and needs no marshaller. With the id-based overload,
        // the context's sub-domain comes from an empty name.
        if (ACConfiguration.getMode() == 0 && stub != null) {
            ACDeviceMsg resp = new ACDeviceMsg();
            stub.handleControlMsg(req.getContext().getSubDomain(), msg, resp);
            callback.success(resp);
            return;
        }
        // Decided once from the content type and kept final, so the reply is unmarshalled the same
        // way the request was marshalled.
        final boolean klv = msg.getContent() instanceof ACKLVObject;
        // The app's marshaller is needed only for non-KLV content, and its absence is reported
        // before any request is built.
        if (!klv && getDeviceMsgMarshaller() == null) {
            callback.error(new ACException(ACException.MARSHALLER_EMPTY, "call AC.bindMgr().setDeviceMsgMarshaller() first"));
            return;
        }
        req.setName("sendToDeviceWithOption");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("messageCode", msg.getCode());
        req.put("timeout", timeout);
        try {
            byte[] buf = klv ? ACKLVDeviceMsgMarshaller.marshal((ACKLVObject) msg.getContent()) : getDeviceMsgMarshaller().marshal(msg);
            // A null buffer sends no stream and a length of 0. Any exception from the marshaller
            // becomes MARSHAL_ERROR, and nothing is sent.
            req.setStreamPayload(buf == null ? null : new ByteArrayInputStream(buf), buf == null ? 0 : buf.length);
        } catch (Exception e) {
            callback.error(new ACException(ACException.MARSHAL_ERROR, e.getMessage()));
            return;
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                try {
                    // The reply's code arrives as a string and is parsed to an int, so "65" gives
                    // 65. A non-numeric code throws and is reported as UNMARSHAL_ERROR, as is any
                    // failure in unmarshal.
                    int code = Integer.parseInt(resp.getString("code"));
                    // The marshaller is fetched again here, so if one was replaced while the
                    // request was in flight, the new one unmarshals the reply.
                    callback.success(klv ? ACKLVDeviceMsgMarshaller.unmarshal(code, resp.getPayload())
                            : getDeviceMsgMarshaller().unmarshal(code, resp.getPayload()));
                } catch (Exception e) {
                    callback.error(new ACException(ACException.UNMARSHAL_ERROR, e.getMessage()));
                }
            }
        });
    }
}
