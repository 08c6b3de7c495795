/*
 * Part of the cloud stand-in (see Cloud): the zc-device service (groups, their members and
 * devices, device messages) and the zc-timer-task service (timed device messages). The device of
 * the cloud answers a message with the same code and bytes.
 */
package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Cloud.Err;
import standin.Cloud.Handler;
import standin.Cloud.Req;

/**
 * Registers zc-device and zc-timer-task handlers into the given map and keeps groups and
 * per-device task lists in memory for the life of this object. Most group, member and device
 * handlers first go through group(), which throws NOT_FOUND unless the caller is a member of
 * groupId and, when owner is true, NOT_ALLOWED unless the caller owns it. member() and device()
 * then look up userId or deviceId inside that group. Task handlers check access through
 * cloud.device before touching the deviceId's list, and listTasks leaves the stored message bytes
 * out of what it returns.
 */
class Devices {
    static class Group {
        long id, owner, status = 1;
        String name;
        Map<Long, Map<String, Object>> members = new LinkedHashMap<>();
        Map<Long, Map<String, Object>> devices = new LinkedHashMap<>();
    }

    private final Cloud cloud;
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> tasks = new LinkedHashMap<>();

    Devices(Cloud cloud) {
        this.cloud = cloud;
    }

    private Group group(Req r, boolean owner) throws Err {
        Group g = groups.get(r.l("groupId"));
        if (g == null || (!g.members.containsKey(r.user()))) {
            throw new Err(Cloud.NOT_FOUND, "no group " + r.l("groupId"));
        }
        if (owner && g.owner != r.uid) {
            throw new Err(Cloud.NOT_ALLOWED, "only the group's owner may do that");
        }
        return g;
    }

    private Map<String, Object> member(Req r, boolean owner) throws Err {
        Map<String, Object> m = group(r, owner).members.get(r.l("userId"));
        if (m == null) {
            throw new Err(Cloud.NOT_FOUND, "no member " + r.l("userId"));
        }
        return m;
    }

    private Map<String, Object> device(Req r, boolean owner) throws Err {
        Map<String, Object> d = group(r, owner).devices.get(r.l("deviceId"));
        if (d == null) {
            throw new Err(Cloud.NOT_FOUND, "no device " + r.l("deviceId"));
        }
        return d;
    }

    /** A device that the user reaches through a group or a binding. */
    Map<String, Object> reachable(long uid, long deviceId) throws Err {
        for (Group g : groups.values()) {
            if (g.members.containsKey(uid) && g.devices.containsKey(deviceId)) {
                return g.devices.get(deviceId);
            }
        }
        throw new Err(Cloud.NOT_FOUND, "no device " + deviceId);
    }

    void register(Map<String, Handler> handlers) {
        String s = "zc-device/";
        handlers.put(s + "createGroup", r -> {
            Group g = new Group();
            g.id = cloud.id();
            g.owner = r.user();
            g.name = r.s("name");
            g.members.put(g.owner, member(g.id, g.owner, cloud.user(g.owner).nickName, 1));
            groups.put(g.id, g);
            r.out.put("groupId", g.id);
        });
        handlers.put(s + "modifyGroup", r -> group(r, true).name = r.s("name"));
        handlers.put(s + "deleteGroup", r -> groups.remove(group(r, true).id));
        handlers.put(s + "disableGroup", r -> group(r, true).status = 2);
        handlers.put(s + "enableGroup", r -> group(r, true).status = 1);
        handlers.put(s + "listGroups", r -> {
            List<Object> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.members.containsKey(r.user())) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("groupId", g.id);
                    m.put("name", g.name);
                    m.put("owner", g.owner);
                    m.put("status", g.status);
                    list.add(m);
                }
            }
            r.out.put("groups", list);
        });
        handlers.put(s + "addMember", r -> {
            Group g = group(r, true);
            Cloud.User u = cloud.byAccount(r.s("account"));
            if (u == null) {
                throw new Err(Cloud.NOT_FOUND, "no such account");
            }
            g.members.put(u.id, member(g.id, u.id, r.s("name"), 2));
        });
        handlers.put(s + "deleteMember", r -> group(r, true).members.remove(member(r, true).get("userId")));
        handlers.put(s + "disableMember", r -> member(r, true).put("status", 2));
        handlers.put(s + "enableMember", r -> member(r, true).put("status", 1));
        handlers.put(s + "modifyMember", r -> member(r, true).put("name", r.s("name")));
        handlers.put(s + "listMembers", r -> r.out.put("members", new ArrayList<>(group(r, false).members.values())));
        handlers.put(s + "bindDevice", r -> {
            Group g = group(r, true);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("deviceId", cloud.id());
            d.put("physicalDeviceId", r.s("physicalDeviceId"));
            d.put("groupId", g.id);
            d.put("name", r.s("name"));
            d.put("status", 1);
            d.put("masterDeviceId", r.l("masterDeviceId"));
            d.put("subDomainId", 0);
            d.put("aesKey", cloud.token());
            g.devices.put((Long) d.get("deviceId"), d);
            r.out.put("deviceId", d.get("deviceId"));
        });
        handlers.put(s + "changeDevice", r -> device(r, true).put("physicalDeviceId", r.s("physicalDeviceId")));
        handlers.put(s + "modifyDevice", r -> device(r, true).put("name", r.s("name")));
        handlers.put(s + "deleteDevice", r -> group(r, true).devices.remove(device(r, true).get("deviceId")));
        handlers.put(s + "disableDevice", r -> device(r, true).put("status", 2));
        handlers.put(s + "enableDevice", r -> device(r, true).put("status", 1));
        handlers.put(s + "listDevices", r -> r.out.put("devices", new ArrayList<>(group(r, false).devices.values())));
        handlers.put(s + "isDeviceOnline", r -> r.out.put("online", cloud.online(String.valueOf(device(r, false).get("physicalDeviceId")))));
        handlers.put(s + "sendToDevice", r -> {
            reachable(r.user(), r.l("deviceId"));
            answer(r);
        });

        String t = "zc-timer-task/";
        handlers.put(t + "addTask", r -> {
            cloud.device(r.user(), r.l("deviceId"));
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("taskId", cloud.id());
            task.put("userId", r.uid);
            task.put("nickName", cloud.user(r.uid).nickName);
            task.put("createTime", LocalDateTime.now().toString());
            task.put("status", 1);
            tasks.computeIfAbsent(r.l("deviceId"), k -> new ArrayList<>()).add(fill(task, r));
        });
        handlers.put(t + "modifyTask", r -> fill(task(r), r));
        handlers.put(t + "startTask", r -> task(r).put("status", 1));
        handlers.put(t + "stopTask", r -> task(r).put("status", 0));
        handlers.put(t + "deleteTask", r -> tasks.get(r.l("deviceId")).remove(task(r)));
        handlers.put(t + "listTasks", r -> {
            cloud.device(r.user(), r.l("deviceId"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> task : tasks.getOrDefault(r.l("deviceId"), new ArrayList<>())) {
                Map<String, Object> shown = new LinkedHashMap<>(task);
                shown.remove("message");
                list.add(shown);
            }
            r.out.put("tasks", list);
        });
    }

    /** The device of the cloud: it answers with the code and bytes it was sent. */
    static void answer(Req r) throws Err {
        r.out.put("code", r.l("messageCode"));
        r.replyBody = r.body == null ? new byte[0] : r.body;
    }

    private static Map<String, Object> member(long groupId, long userId, String name, int type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("groupId", groupId);
        m.put("userId", userId);
        m.put("name", name);
        m.put("status", 1);
        m.put("type", type);
        return m;
    }

    private Map<String, Object> task(Req r) throws Err {
        cloud.device(r.user(), r.l("deviceId"));
        for (Map<String, Object> task : tasks.getOrDefault(r.l("deviceId"), new ArrayList<>())) {
            if (task.get("taskId").equals(r.l("taskId"))) {
                return task;
            }
        }
        throw new Err(Cloud.NOT_FOUND, "no task " + r.l("taskId"));
    }

    private static Map<String, Object> fill(Map<String, Object> task, Req r) throws Err {
        task.put("taskType", r.s("timeCycle").startsWith("once") ? "onceTask" : "cycleTask");
        for (String key : new String[]{"name", "description", "timeZone", "timePoint", "timeCycle"}) {
            task.put(key, r.opt(key));
        }
        task.put("modifyTime", LocalDateTime.now().toString());
        task.put("messageCode", r.l("messageCode"));
        task.put("message", r.body);
        return task;
    }
}
