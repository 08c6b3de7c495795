/*
 * Implements the device manager against a remote device service: groups, their members and their
 * devices are created, changed, listed and removed, and control messages are sent to single
 * devices. Each request method builds an ACMsg whose name selects the operation and whose fields
 * carry the arguments. It then hands that message, with an anonymous ACMsgListener, to a new
 * ACServiceClient; the listener turns the reply into a value or an ACException for the caller's
 * callback. listGroups also copies the returned groups into shared preferences. The two static
 * fields, a marshaller and a map of local device stubs, are read only by sendToDevice.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceMgr;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceMsgMarshaller;
import com.bradalin.service.ACDeviceStub;
import com.bradalin.service.ACException;
import com.bradalin.service.ACGroup;
import com.bradalin.service.ACKLVDeviceMsgMarshaller;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMember;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every operation follows the same order: argument check, login check, then one asynchronous
 * request named after the operation to the zc-device service on AsyncTask.THREAD_POOL_EXECUTOR.
 * Argument and login failures call callback.error synchronously on the caller's thread and send
 * nothing. A reply with isErr() becomes an ACException carrying the server's error code and its
 * "error" text.
 */
public class ACDeviceManager implements ACDeviceMgr {
    /**
     * Static, so setDeviceMsgMarshaller on any instance changes encoding and decoding for every
     * ACDeviceManager.
     */
    protected static ACDeviceMsgMarshaller deviceMsgMarshaller;
    /**
     * Shared by every instance and keyed by subDomain; only sendToDevice reads it, and only in
     * mode 0.
     */
    static HashMap<String, ACDeviceStub> deviceStubs = new HashMap<>();


    /**
     * Sends name to the service and reports the numeric group id from the reply. Only emptiness is
     * checked: "" is rejected, while a single space has length 1 and is sent as the group name.
     */
    @Override
    public void createGroup(String name, final PayloadCallback<Long> callback) {
        // name must not be null: length() is called before any check, so a null name throws
        // instead of reaching callback.error. The same holds for every String argument checked
        // this way below.
        if (name.length() <= 0) {
            // The error is delivered before createGroup returns, so code placed after the call may
            // run after the callback has already fired.
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        // Arguments are checked first, so a logged-out caller with an empty name gets
        // INVALID_PARAMETERS rather than NO_LOGIN.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            // Returning here means a logged-out call creates no request and no client.
            return;
        }
        // Group and member requests use getACMsg with an empty string, while the device calls
        // below pass the caller's subDomain.
        ACMsg req =ACMsg.getACMsg("");

        // The message name picks the operation on the service; the fields put afterwards are its
        // arguments.
        req.setName("createGroup");
        req.put("name",name);
        // Service name, version and router address are read from ACConfiguration on every call, so
        // a change there affects the next request without a new manager. Each call creates a fresh
        // AsyncTask, and the thread pool executor lets several requests run at once, so their
        // callbacks can arrive in any order.
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            // finish handles any reply that came back from the service, whether it carries a
            // success or an error status.
            @Override
            public void finish(ACMsg resp) {
                // An error reply is turned into an ACException, so the caller sees server failures
                // and transport failures through the same callback.error.
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // The id the server assigned to the new group is the only value handed back.
                    long  groupId = resp.getLong("groupId");
                    callback.success(groupId);
                }
            }

            // This is the path for failures raised by the client itself; the ACException is
            // forwarded unchanged, without wrapping.
            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renames a group. Only name is validated here; groupId is sent as given, so a zero or
     * negative id reaches the server and any rejection comes back as an error reply.
     */
    @Override
    public void modifyGroup(long groupId, String name, final VoidCallback callback) {
        if (name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req =ACMsg.getACMsg("");

        req.setName("modifyGroup");
        // The target id and the new name travel in one request, so the rename is a single server
        // call.
        req.put("groupId",groupId);
        req.put("name",name);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // The reply body is not read on success, so the caller learns only that the
                    // server accepted the change.
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Disables a group by its positive id. The request carries only groupId, and on success the
     * callback receives no value.
     */
    @Override
    public void disableGroup(long groupId, final VoidCallback callback) {
        // Ids must be positive; 0 and negative values are rejected before the login check and
        // nothing is sent.
        if (groupId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        // Apart from the request name, disableGroup, enableGroup and deleteGroup build identical
        // messages, so a change to the group id field must be made in all three.
        req.setName("disableGroup");
        req.put("groupId", groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Counterpart of disableGroup with the same checks and the same single field; only the request
     * name differs.
     */
    @Override
    public void enableGroup(long groupId, final VoidCallback callback) {
        if (groupId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        // isLogin is called anew on each request, so whatever the account manager reports at that
        // moment decides the outcome.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("enableGroup");
        req.put("groupId", groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes a group by id. Nothing in this class removes the group entries that listGroups
     * stored in preferences, so they stay until the next listGroups reply overwrites them.
     */
    @Override
    public void deleteGroup(long groupId, final VoidCallback callback) {
        if (groupId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req =ACMsg.getACMsg("");

        req.setName("deleteGroup");
        req.put("groupId",groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes no arguments, so the only early failure is NO_LOGIN. On success it returns the groups
     * in the order the server sent them and also rewrites the cached copy in preferences.
     */
    @Override
    public void listGroups(final PayloadCallback<List<ACGroup>> callback) {
        // Login is judged here from the cached user id instead of accountMgr().isLogin(). A
        // missing id (default -1) or any value of 0 or less counts as not logged in.
        if (PreferencesUtils.getLong(AC.context,"ablecloud_private_userId",-1)<=0) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        // No fields are added: the request name alone identifies the call.
        ACMsg req = ACMsg.getACMsg("");

        req.setName("listGroups");
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // Each entry is an ACObject carrying groupId, name, owner and status, read
                    // below by those exact keys.
                    List<ACObject> objects =resp.getList("groups");
                    List<ACGroup> groups= new ArrayList<>();

                    // The count is taken before caching so the stored groups_num always matches
                    // the entries written in this pass.
                    int groups_num=objects.size();
                    // The list is mirrored into preferences as groups_num plus group<i>_id, _name,
                    // _owner and _status. With 3 groups this writes group0_* to group2_* and sets
                    // groups_num to 3.
                    PreferencesUtils.putInt(AC.context,"groups_num",groups_num);
                    // Index i ties the preference keys to the list position: entry i is stored
                    // under the group<i>_ prefix, so the cache keeps the server's order.
                    for(int i=0;i<groups_num;i++){
                        ACObject object=objects.get(i);

                        // owner and status are read as long values, the same types the ACGroup
                        // constructor takes.
                        long id=object.getLong("groupId");
                        String name=object.getString("name");
                        long owner=object.getLong("owner");
                        long status=object.getLong("status");
                        // Nothing here removes keys from an earlier, longer list, so entries at
                        // indexes at or above groups_num may remain. Readers must stop at
                        // groups_num.
                        PreferencesUtils.putLong(AC.context,"group"+i+"_id",id);
                        PreferencesUtils.putString(AC.context,"group"+i+"_name", name);
                        PreferencesUtils.putLong(AC.context,"group"+i+"_owner",owner);
                        PreferencesUtils.putLong(AC.context,"group"+i+"_status",status);

                        // The ACGroup holds exactly the values just written to preferences, so the
                        // cache and the returned list agree for every index below groups_num.
                        groups.add(new ACGroup(id,name,owner,status));
                    }
                    // success runs only after every preference write in the loop has been made.
                    callback.success(groups);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lists a group's members. The groupId argument is what gets sent; the groupId inside each
     * returned ACMember comes from the reply.
     */
    @Override
    public void listMembers(long groupId, final PayloadCallback<List<ACMember>> callback) {
        if (groupId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("listMembers");
        req.put("groupId",groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // An empty members list yields success with an empty list, not an error.
                    List<ACObject> objects =resp.getList("members");
                    List<ACMember>  members = new ArrayList<>();

                    // Members keep the order of the reply; nothing is sorted or deduplicated, so
                    // an entry repeated by the server appears twice in the list.
                    for(int i=0;i<objects.size();i++){
                        ACObject object=objects.get(i);
                        // This groupId is read from each returned entry and shadows the method's
                        // argument inside the listener.
                        long groupId=object.getLong("groupId");
                        long userId=object.getLong("userId");
                        String name=object.getString("name");
                        long status=object.getLong("status");
                        long type=object.getLong("type");

                        // Constructor order is groupId, userId, name, status, type, matching the
                        // reads above.
                        members.add(new ACMember(groupId,userId,
                                name,status,type));
                    }
                    callback.success(members);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds a member to a group by account and display name. userName must not be null, since its
     * length() is called; account is not dereferenced here.
     */
    @Override
    public void addMember(long groupId, String account, String userName, final VoidCallback callback) {
        if (groupId <= 0||userName.length()<=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("addMember");
        req.put("groupId",groupId);
        // Only userName is checked above; account is sent as given, even when empty.
        req.put("account",account);
        // userName is stored under the key name, the same key modifyMember uses for a member's new
        // name.
        req.put("name",userName);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // No member id is returned; listMembers must be called to learn the new
                    // member's userId.
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both ids must be positive: deleteMember(5, 0, cb) fails with INVALID_PARAMETERS before login
     * is checked, and nothing is sent.
     */
    @Override
    public void deleteMember(long groupId, long userId,final VoidCallback callback) {
        if (groupId <= 0 || userId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("deleteMember");
        req.put("groupId", groupId);
        req.put("userId", userId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same checks and fields as deleteMember and enableMember; only the request name differs, so
     * the server tells the three apart by name alone.
     */
    @Override
    public void disableMember(long groupId,long userId, final VoidCallback callback) {
        if (groupId <= 0 || userId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("disableMember");
        req.put("groupId", groupId);
        req.put("userId", userId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reverses disableMember using the same groupId and userId pair.
     */
    @Override
    public void enableMember(long groupId,long userId, final VoidCallback callback) {
        if (groupId <= 0 || userId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("enableMember");
        req.put("groupId", groupId);
        req.put("userId", userId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renames a member. All three arguments are checked in one condition, so the error does not
     * say which one was out of range.
     */
    @Override
    public void modifyMember(long groupId, long userId,String name, final VoidCallback callback) {
        if (groupId <= 0 || userId <= 0 || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req =ACMsg.getACMsg("");

        req.setName("modifyMember");
        req.put("groupId",groupId);
        req.put("userId",userId);
        req.put("name",name);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lists the devices of one group. Unlike the other device calls it takes no subDomain, so its
     * request is built with the empty string like the group and member calls.
     */
    @Override
    public void listDevices(long groupId,final PayloadCallback<List<ACDevice>> callback) {
        if (groupId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");

        req.setName("listDevices");
        req.put("groupId",groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // Eight fields are read from each entry, including aesKey and subDomainId,
                    // which bindDevice leaves unset in its own result.
                    List<ACObject> objects = resp.getList("devices");
                    // An empty devices list yields success with an empty list, not an error.
                    int devices_num= objects.size();

                    List<ACDevice> devices= new ArrayList<>();
                    // Devices keep the reply's order and, unlike groups, are not cached in
                    // preferences.
                    for(int i=0;i<devices_num;i++){
                        ACObject object= objects.get(i);

                        String aesKey=object.getString("aesKey");
                        long deviceId=object.getLong("deviceId");
                        String physicalDeviceId=object.getString("physicalDeviceId");
                        // Read from each returned entry, this groupId shadows the method's
                        // argument inside the listener.
                        long groupId=object.getLong("groupId");
                        String deviceName=object.getString("name");
                        long status=object.getLong("status");
                        long masterDeviceId=object.getLong("masterDeviceId");
                        // subDomainId comes back as a number, while the device calls that take a
                        // subDomain pass it as a string.
                        long subDomainId=object.getLong("subDomainId");

                        // The constructor order differs from the read order above: aesKey,
                        // subDomainId, groupId, deviceId, physicalDeviceId, name, status,
                        // masterDeviceId.
                        devices.add(new ACDevice(aesKey,subDomainId,groupId,deviceId,
                                physicalDeviceId,deviceName,status,masterDeviceId));
                    }
                    callback.success(devices);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds a physical device into a group and reports the new device. groupId, physicalDeviceId
     * and name are final because the listener uses them to build the result after the reply
     * arrives.
     */
    @Override
    public void bindDevice(String subDomain, final long groupId, final String physicalDeviceId, long masterDeviceId, final String name,String bindCode, final PayloadCallback<ACDevice> callback) {
        // masterDeviceId and bindCode are not checked; every other argument must be non-empty or
        // positive.
        if (subDomain.length() <= 0 || groupId <= 0
                || physicalDeviceId.length() <= 0
                || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        // Device requests are built with the caller's subDomain, so an empty subDomain is rejected
        // above rather than sent.
        ACMsg req = ACMsg.getACMsg(subDomain);

        // physicalDeviceId is the caller's identifier for the hardware; the deviceId the server
        // assigns to it comes back in the reply.
        req.setName("bindDevice");
        req.put("physicalDeviceId",physicalDeviceId);
        // masterDeviceId is sent as given, including 0 or negative values, since it is not
        // checked.
        req.put("masterDeviceId",masterDeviceId);
        // bindCode is sent as given and is not checked, unlike the other string arguments.
        req.put("bindCode",bindCode);
        req.put("groupId",groupId);
        req.put("name",name);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else{
                    // This is the only field taken from a bind reply.
                    long deviceId=resp.getLong("deviceId");
                    // Only deviceId comes from the response. aesKey and subDomainId are not filled
                    // in, status is set to 1, and masterDeviceId is reported as 0 whatever was
                    // passed. listDevices returns those fields from the server.
                    callback.success(new ACDevice("",0,groupId,deviceId,physicalDeviceId,
                            name,ACDevice.ACTIVE,0));
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a physical device id and a code for an existing deviceId in a group. randMsg is not
     * checked, so it is sent even when empty.
     */
    @Override
    public void changeDevice(String subDomain, long groupId, long deviceId,String physicalDeviceId,String randMsg, final VoidCallback callback) {
        if (subDomain.length() <= 0 || groupId <= 0
                || deviceId <= 0
                || physicalDeviceId.length()<=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);

        req.setName("changeDevice");
        req.put("groupId",groupId);
        req.put("deviceId",deviceId);
        // randMsg goes to the server under the key bindCode, the same key bindDevice uses.
        req.put("bindCode",randMsg);
        req.put("physicalDeviceId",physicalDeviceId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    // Success carries no value; a caller needing the device's new state has to
                    // call listDevices.
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renames a device. All four arguments are checked, and subDomain builds the message as in
     * bindDevice.
     */
    @Override
    public void modifyDevice(String subDomain, long groupId, long deviceId, String name, final VoidCallback callback) {
        if (subDomain.length() <= 0 || groupId <= 0 || deviceId <=0 || name.length()<=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);

        req.setName("modifyDevice");
        req.put("groupId", groupId);
        req.put("deviceId",deviceId);
        req.put("name",name);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes a device from a group; both ids must be positive and subDomain non-empty.
     */
    @Override
    public void deleteDevice(String subDomain, long groupId, long deviceId, final VoidCallback callback) {
        if (subDomain.length() <= 0 || groupId <= 0 || deviceId <=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);

        // Deletion is keyed by both groupId and deviceId; no local cache is touched.
        req.setName("deleteDevice");
        req.put("groupId", groupId);
        req.put("deviceId",deviceId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same arguments and fields as deleteDevice and enableDevice; only the request name
     * differs.
     */
    @Override
    public void disableDevice(String subDomain, long groupId, long deviceId, final VoidCallback callback) {
        if (subDomain.length() <= 0 || groupId <= 0 || deviceId <=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);

        req.setName("disableDevice");
        req.put("groupId",groupId);
        req.put("deviceId",deviceId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The checks are listed in a different order than in disableDevice, but as one OR condition
     * they reject exactly the same inputs.
     */
    @Override
    public void enableDevice(String subDomain, long groupId, long deviceId, final VoidCallback callback) {
        if (subDomain.length() <= 0 || deviceId <= 0 || groupId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);

        req.setName("enableDevice");
        req.put("deviceId", deviceId);
        req.put("groupId", groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                }else  {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the service whether a device is reachable and reports the boolean online field of the
     * reply.
     */
    @Override
    public void isDeviceOnline(String subDomain, long groupId, long deviceId, final PayloadCallback<Boolean> callback) {
        if (subDomain.length() <= 0 || deviceId <=0 || groupId<=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,
                    "invalid parameters"));
            return;
        }

        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(subDomain);

        req.setName("isDeviceOnline");
        req.put("deviceId", deviceId);
        req.put("groupId",groupId);
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(
                            resp.getErrCode(),
                            resp.getString("error")));
                } else {
                    // A failed request is reported through callback.error, never as false.
                    boolean status = resp.getBoolean("online");
                    callback.success(status);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Replaces the marshaller for all instances at once; a request already past its marshalling
     * step keeps the bytes it produced.
     */
    @Override
    public void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller) {
        // null is accepted here and makes every later sendToDevice fail with MARSHALLER_EMPTY
        // unless a mode-0 stub answers first.
        deviceMsgMarshaller = marshaller;
    }
    /**
     * Registers a stub that sendToDevice consults only in mode 0. subDomain is the map key as
     * given, so the lookup in sendToDevice needs exactly the same string.
     */
    @Override
    public void addDeviceStub(String subDomain,ACDeviceStub stub){
        // A null stub returns without any callback or error and leaves a stub already registered
        // for subDomain in place.
        if(stub==null){
            return;
        }
        // A later stub for the same subDomain replaces the earlier one. Because a null stub is
        // ignored, a registered stub cannot be removed through this method.
        deviceStubs.put(subDomain,stub);
    }

    /**
     * Sends one control message to a device and reports the device's reply as an ACDeviceMsg.
     * After the argument and login checks, a mode-0 stub may answer locally; otherwise the content
     * is encoded by the KLV marshaller or the configured one, and that choice later decides how
     * the reply payload is decoded.
     */
    @Override
    public void sendToDevice(String subDomain, long deviceId, ACDeviceMsg msg,final PayloadCallback<ACDeviceMsg> callback) {
        // A null msg is rejected here, but subDomain must not be null because length() is called
        // on it first.
        if(subDomain.length() <= 0 || deviceId<=0||msg==null){
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        // The login check comes before the stub lookup, so even a local stub answer needs a
        // logged-in account.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(
                    ACException.NO_LOGIN,
                    "no login"));
            return;
        }
        // In mode 0 a registered stub answers locally instead of the cloud
        if(ACConfiguration.getMode() == 0 && deviceStubs != null){
            // The stub runs synchronously on the caller's thread, and its reply goes to
            // callback.success without a network round trip. The cloud is used only when no stub
            // is registered for this subDomain.
            ACDeviceStub stub = deviceStubs.get(subDomain);
            // Any other mode, or no stub for this subDomain, falls through to the cloud path
            // below.
            if(stub != null){
                // A fresh, empty reply object is handed to the stub to fill in; the stub returns
                // nothing itself.
                ACDeviceMsg resp = new ACDeviceMsg();
                // The stub receives subDomain, the caller's msg and resp; whatever it writes into
                // resp is what the caller receives.
                stub.handleControlMsg(subDomain, msg, resp);
                // success is reported whatever the stub did; a stub that fills in nothing still
                // yields an empty ACDeviceMsg.
                callback.success(resp);
                // Returning here keeps a stub-answered call from also reaching the cloud.
                return;
            }
        }

        // This check runs before the content type is known, so a marshaller must be set even when
        // the message carries an ACKLVObject and would never use it. Only a mode-0 stub above can
        // answer without one.
        if(null == deviceMsgMarshaller){
            // MARSHALLER_EMPTY is reported even in mode 0 when no stub is registered for
            // subDomain.
            callback.error(new ACException(ACException.MARSHALLER_EMPTY,
                    "marshaller should not be null in production mode"));
            return;
        }
        // The request is built only after the marshaller check, so a missing marshaller never
        // creates a message.
        ACMsg req = ACMsg.getACMsg(subDomain);
        // Name and fields are set before marshalling, so a marshalling error leaves this request
        // built but never sent.
        req.setName("sendToDevice");
        // subDomain is used both to build the message and as an explicit field in its body.
        req.put("subDomain",subDomain);
        req.put("deviceId",deviceId);
        // The message code travels as its own field next to the payload, so the marshalled bytes
        // do not need to carry it.
        req.put("messageCode", msg.getCode());
        // 0: KLV payload, 1: payload from the custom marshaller
        final int type;
        {
            // buf stays null when the chosen marshaller returns null; the request then goes out
            // with an empty payload.
            byte []buf=null;
            // Any exception while marshalling aborts the call before a request is sent and is
            // reported as MARSHAL_ERROR with the exception's message.
            try{
                // The encoder is chosen by the runtime type of the content: an ACKLVObject takes
                // the KLV path even when a custom marshaller is set.
                if(msg.getContent() instanceof ACKLVObject){
                    type = 0;
                    buf = ACKLVDeviceMsgMarshaller.marshal((ACKLVObject)msg.getContent());
                }else{
                    if(null ==deviceMsgMarshaller) {
                        throw new IllegalArgumentException("marshaller should not be null in production mode when use binary or json.");
                    }
                    // Any other content goes to the custom marshaller, including null content,
                    // since null instanceof ACKLVObject is false; the whole msg is passed, not
                    // just its content.
                    type = 1;
                    buf = deviceMsgMarshaller.marshal(msg);
                }
                // For a 12-byte buffer the payload is a stream over those bytes with length 12; a
                // null buffer gives a null stream with length 0.
                if(buf != null){
                    req.setStreamPayload(new ByteArrayInputStream(buf),buf.length);
                }else{
                    req.setStreamPayload(null,0);
                }
            }catch (Exception e){
                // getMessage can return null for some exceptions, so the ACException text may be
                // null.
                callback.error(new ACException(ACException.MARSHAL_ERROR, e.getMessage()));
                return;
            }
        }
        // type is final and captured by the listener, so the reply is decoded with the same kind
        // of marshaller that encoded the request.
        new ACServiceClient(ACConfiguration.DEVICE_SERVICE_NAME, ACConfiguration.DEVICE_SERVICE_VERSION,ACConfiguration.getRouterAddr(),req, new ACMsgListener() {
            @Override
            public void finish(ACMsg res) {
                // Server-side failures are passed on with the server's code and text and never
                // reach the unmarshal step.
                if(res.isErr()){
                    callback.error(new ACException(res.getErrCode(),res.getString("error")));
                } else {
                    try {
                        // The reply code arrives as a string. A missing or non-numeric value
                        // throws NumberFormatException, which is reported as UNMARSHAL_ERROR
                        // rather than as a server error.
                        int code = Integer.parseInt(res.getString("code"));
                        // type 0 decodes the payload as KLV together with the reply code, whatever
                        // custom marshaller is set.
                        if(type == 0){
                            callback.success(ACKLVDeviceMsgMarshaller.unmarshal(code, res.getPayload()));
                        }else{
                            // deviceMsgMarshaller is read again when the reply arrives, so a
                            // marshaller set or cleared after sending decides how the reply is
                            // decoded. If it is null by then, the NullPointerException is caught
                            // below and reported as UNMARSHAL_ERROR.
                            callback.success(deviceMsgMarshaller.unmarshal(code, res.getPayload()));
                        }
                    }catch (Exception e) {
                        // callback.success is called inside the try, so an exception thrown from
                        // the caller's success handler is caught here too and reported as
                        // UNMARSHAL_ERROR.
                        callback.error(new ACException(ACException.UNMARSHAL_ERROR,e.getMessage()));
                    }
                }
            }

            // Transport failures skip decoding entirely and are forwarded as they are.
            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
