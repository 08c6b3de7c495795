/*
 * Part of the cloud stand-in (see Cloud): the zc-bind service. Devices bound to users, share codes,
 * owners, names, profiles, gateways and their sub-devices, device messages; and homes with their
 * rooms, devices and users, which use the same device records.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Cloud.Err;
import standin.Cloud.Handler;
import standin.Cloud.Req;

class Binding {
    static class Device {
        long id, owner, subDomainId, gatewayId, matchUntil;
        String physicalId, subDomain, name, aesKey;
        boolean gateway;
        Set<Long> users = new LinkedHashSet<>();
        Map<String, Object> profile = new LinkedHashMap<>();
        Map<String, Long> newDevices = new LinkedHashMap<>();
    }

    static class Home {
        long id, owner;
        String name;
        Set<Long> users = new LinkedHashSet<>();
        Map<Long, String> rooms = new LinkedHashMap<>();
        Map<Long, Long> devices = new LinkedHashMap<>();
    }

    /** What a share code gives, until when. */
    static class Share {
        long owner, until;
        Device device;
        Home home;
        long subDomainId;
    }

    private final Cloud cloud;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Long> subDomains = new HashMap<>();
    private final Map<Long, Home> homes = new LinkedHashMap<>();
    private final Map<String, Share> shares = new HashMap<>();

    Binding(Cloud cloud) {
        this.cloud = cloud;
    }

    private long subDomainId(String name) {
        return subDomains.computeIfAbsent(name == null ? "" : name, k -> (long) subDomains.size() + 1);
    }

    private Device byPhysicalId(Req r, String key, boolean owner) throws Err {
        Device d = devices.get(r.s(key));
        if (d == null || !d.users.contains(r.user())) {
            throw new Err(Cloud.NOT_FOUND, "no device " + r.s(key));
        }
        if (owner && d.owner != r.uid) {
            throw new Err(Cloud.NOT_ALLOWED, "only the device's owner may do that");
        }
        return d;
    }

    private Device byId(long uid, long id) throws Err {
        for (Device d : devices.values()) {
            if (d.id == id && d.users.contains(uid)) {
                return d;
            }
        }
        throw new Err(Cloud.NOT_FOUND, "no device " + id);
    }

    Map<String, Object> reachable(long uid, long id) throws Err {
        return show(byId(uid, id), false);
    }

    private Device bind(Req r, boolean gateway) throws Err {
        if (devices.containsKey(r.s("physicalDeviceId"))) {
            throw new Err(Cloud.EXISTS, "device already bound");
        }
        Device d = new Device();
        d.id = cloud.id();
        d.owner = r.user();
        d.physicalId = r.s("physicalDeviceId");
        d.subDomain = r.subDomain;
        d.subDomainId = subDomainId(r.subDomain);
        d.name = r.opt("name");
        d.aesKey = cloud.token();
        d.gateway = gateway;
        d.users.add(d.owner);
        devices.put(d.physicalId, d);
        return d;
    }

    private Map<String, Object> show(Device d, boolean status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", d.id);
        m.put("owner", d.owner);
        m.put("name", d.name);
        m.put("subDomainId", d.subDomainId);
        m.put("subDomainName", d.subDomain);
        m.put("aesKey", d.aesKey);
        m.put("physicalDeviceId", d.physicalId);
        m.put("gatewayDeviceId", d.gatewayId);
        m.put("rootId", d.gatewayId == 0 ? d.id : d.gatewayId);
        if (status) {
            m.put("status", cloud.online(d.physicalId) ? 1 : 0);
        }
        return m;
    }

    private List<Object> list(Iterable<Device> found, Req r) {
        List<Object> list = new ArrayList<>();
        boolean status = Boolean.TRUE.equals(r.f.get("status"));
        for (Device d : found) {
            list.add(show(d, status));
        }
        return list;
    }

    private List<Device> mine(long uid, int type) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.users.contains(uid) && (type == 0 || (type == 1) == (d.owner == uid))) {
                list.add(d);
            }
        }
        return list;
    }

    private String share(Share s, long seconds) {
        String code = cloud.token();
        s.until = System.currentTimeMillis() + seconds * 1000;
        shares.put(code, s);
        return code;
    }

    private Share shared(Req r) throws Err {
        Share s = shares.get(r.s("shareCode"));
        if (s == null || s.until < System.currentTimeMillis()) {
            throw new Err(Cloud.BAD_CODE, "invalid share code");
        }
        return s;
    }

    private Map<String, Object> user(long uid, long id, long type, String idKey) throws Err {
        Cloud.User u = cloud.user(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", uid);
        m.put(idKey, id);
        m.put("userType", type);
        m.put("phone", u.phone);
        m.put("email", u.email);
        m.put("nickName", u.nickName);
        return m;
    }

    private void unbind(Device d) {
        devices.values().removeIf(sub -> sub.gatewayId == d.id);
        devices.remove(d.physicalId);
        for (Home h : homes.values()) {
            h.devices.remove(d.id);
        }
    }

    void register(Map<String, Handler> handlers) {
        String s = "zc-bind/";
        handlers.put(s + "listDevices", r -> r.out.put("devices", list(mine(r.user(), 0), r)));
        handlers.put(s + "getDeviceCount", r -> r.out.put("count", mine(r.user(), (int) r.l("type")).size()));
        handlers.put(s + "getDevices", r -> {
            List<Device> all = mine(r.user(), (int) r.l("type"));
            int from = (int) Math.min(all.size(), r.l("page") * r.l("pageSize"));
            r.out.put("devices", list(all.subList(from, (int) Math.min(all.size(), from + r.l("pageSize"))), r));
        });
        handlers.put(s + "listUsers", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", false);
            List<Object> list = new ArrayList<>();
            for (long uid : d.users) {
                list.add(user(uid, d.id, uid == d.owner ? 1 : 2, "deviceId"));
            }
            r.out.put("users", list);
        });
        handlers.put(s + "bindDevice", r -> r.out.put("device", show(bind(r, false), false)));
        handlers.put(s + "bindGateway", r -> r.out.put("device", show(bind(r, true), false)));
        handlers.put(s + "bindDeviceWithShareCode", r -> {
            Share sh = shared(r);
            if (sh.device == null) {
                throw new Err(Cloud.BAD_CODE, "not a device's share code");
            }
            sh.device.users.add(r.user());
            r.out.put("device", show(sh.device, false));
        });
        handlers.put(s + "bindDeviceWithUser", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", true);
            d.users.add(cloud.user(r.l("userId")).id);
        });
        handlers.put(s + "unbindDevice", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", false);
            if (d.owner == r.uid) {
                unbind(d);
            } else {
                d.users.remove(r.uid);
            }
        });
        handlers.put(s + "unbindDeviceWithUser", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", true);
            if (r.l("userId") == d.owner || !d.users.remove(r.l("userId"))) {
                throw new Err(Cloud.NOT_FOUND, "no user " + r.l("userId") + " to unbind");
            }
        });
        handlers.put(s + "getShareCode", r -> {
            Share sh = new Share();
            sh.owner = r.user();
            sh.device = byPhysicalId(r, "physicalDeviceId", true);
            r.out.put("shareCode", share(sh, r.f.containsKey("timeout") ? r.l("timeout") : 3600));
        });
        Handler subDomainCode = r -> {
            boolean refresh = r.f.containsKey("refresh");
            for (Map.Entry<String, Share> e : shares.entrySet()) {
                Share sh = e.getValue();
                if (sh.owner == r.user() && sh.device == null && sh.home == null && sh.subDomainId == r.l("subDomainId")
                        && sh.until > System.currentTimeMillis() && !refresh) {
                    r.out.put("shareCode", e.getKey());
                    return;
                }
            }
            shares.values().removeIf(sh -> sh.owner == r.uid && sh.device == null && sh.home == null);
            Share sh = new Share();
            sh.owner = r.uid;
            sh.subDomainId = r.l("subDomainId");
            r.out.put("shareCode", share(sh, r.l("timeout")));
        };
        handlers.put(s + "fetchShareCode", subDomainCode);
        handlers.put(s + "refreshShareCode", r -> {
            r.f.put("refresh", true);
            subDomainCode.handle(r);
        });
        handlers.put(s + "changeOwner", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", true);
            d.owner = cloud.user(r.l("userId")).id;
            d.users.add(d.owner);
        });
        handlers.put(s + "changeDevice", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", true);
            devices.remove(d.physicalId);
            d.physicalId = r.s("newPhysicalDeviceId");
            devices.put(d.physicalId, d);
        });
        handlers.put(s + "changeName", r -> byPhysicalId(r, "physicalDeviceId", true).name = r.s("name"));
        handlers.put(s + "isDeviceOnline", r -> r.out.put("online", cloud.online(byPhysicalId(r, "physicalDeviceId", false).physicalId)));
        handlers.put(s + "isDeviceBound", r -> r.out.put("isBound", devices.containsKey(r.s("physicalDeviceId"))));
        handlers.put(s + "resetDeviceToken", r -> byPhysicalId(r, "physicalDeviceId", true).aesKey = cloud.token());
        handlers.put(s + "setDeviceProfile", r -> byPhysicalId(r, "physicalDeviceId", true).profile.putAll((Map<String, Object>) r.f.get("profile")));
        handlers.put(s + "getDeviceProfile", r -> r.out.put("profile", byPhysicalId(r, "physicalDeviceId", false).profile));
        handlers.put(s + "unbindGateway", r -> unbind(byPhysicalId(r, "physicalDeviceId", true)));
        handlers.put(s + "openGatewayMatch", r -> byPhysicalId(r, "physicalDeviceId", true).matchUntil = System.currentTimeMillis() + r.l("timeout") * 1000);
        handlers.put(s + "closeGatewayMatch", r -> byPhysicalId(r, "physicalDeviceId", true).matchUntil = 0);
        handlers.put(s + "listNewDevices", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Long> e : byPhysicalId(r, "physicalDeviceId", false).newDevices.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("physicalDeviceId", e.getKey());
                m.put("subDomainId", e.getValue());
                list.add(m);
            }
            r.out.put("devices", list);
        });
        handlers.put(s + "addSubDevice", r -> {
            for (Device gw : mine(r.user(), 1)) {
                if (gw.newDevices.remove(r.s("physicalDeviceId")) != null) {
                    Device d = bind(r, false);
                    d.gatewayId = gw.id;
                    r.out.put("device", show(d, false));
                    return;
                }
            }
            throw new Err(Cloud.NOT_FOUND, "no gateway found device " + r.s("physicalDeviceId"));
        });
        handlers.put(s + "deleteSubDevice", r -> unbind(byPhysicalId(r, "physicalDeviceId", true)));
        handlers.put(s + "evictSubDevice", r -> {
            Device d = byPhysicalId(r, "physicalDeviceId", true);
            if (d.gatewayId != byPhysicalId(r, "gatewayPhysicalDeviceId", true).id) {
                throw new Err(Cloud.NOT_FOUND, "not a sub-device of that gateway");
            }
            unbind(d);
        });
        handlers.put(s + "listGateways", r -> {
            List<Device> list = new ArrayList<>();
            for (Device d : mine(r.user(), 0)) {
                if (d.gateway && (r.subDomain == null || r.subDomain.isEmpty() || r.subDomain.equals(d.subDomain))) {
                    list.add(d);
                }
            }
            r.out.put("devices", list(list, r));
        });
        handlers.put(s + "listSubDevices", r -> {
            long gw = byPhysicalId(r, "physicalDeviceId", false).id;
            List<Device> list = new ArrayList<>();
            for (Device d : devices.values()) {
                if (d.gatewayId == gw) {
                    list.add(d);
                }
            }
            r.out.put("devices", list(list, r));
        });
        handlers.put(s + "sendToDeviceWithOption", r -> {
            byPhysicalId(r, "physicalDeviceId", false);
            Devices.answer(r);
        });
        // a device asks to join a gateway (the stand-in's own request)
        handlers.put("standin/join", r -> {
            Device gw = devices.get(r.s("gatewayPhysicalDeviceId"));
            if (gw == null || gw.matchUntil < System.currentTimeMillis()) {
                throw new Err(Cloud.NOT_ALLOWED, "gateway not matching");
            }
            gw.newDevices.put(r.s("physicalDeviceId"), r.l("subDomainId"));
        });
        homes(handlers);
    }

    private Home home(Req r, boolean owner) throws Err {
        Home h = homes.get(r.l("homeId"));
        if (h == null || !h.users.contains(r.user())) {
            throw new Err(Cloud.NOT_FOUND, "no home " + r.l("homeId"));
        }
        if (owner && h.owner != r.uid) {
            throw new Err(Cloud.NOT_ALLOWED, "only the home's owner may do that");
        }
        return h;
    }

    private long room(Req r, Home h) throws Err {
        if (!h.rooms.containsKey(r.l("roomId"))) {
            throw new Err(Cloud.NOT_FOUND, "no room " + r.l("roomId"));
        }
        return r.l("roomId");
    }

    private Map<String, Object> showHome(Home h) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("homeId", h.id);
        m.put("owner", h.owner);
        m.put("name", h.name);
        return m;
    }

    private Map<String, Object> showRoom(Home h, long roomId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("homeId", h.id);
        m.put("roomId", roomId);
        m.put("owner", h.owner);
        m.put("name", h.rooms.get(roomId));
        return m;
    }

    private List<Device> homeDevices(Home h, Long roomId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (h.devices.containsKey(d.id) && (roomId == null || roomId.equals(h.devices.get(d.id)))) {
                list.add(d);
            }
        }
        return list;
    }

    private void homes(Map<String, Handler> handlers) {
        String s = "zc-bind/";
        handlers.put(s + "createHome", r -> {
            Home h = new Home();
            h.id = cloud.id();
            h.owner = r.user();
            h.name = r.s("name");
            h.users.add(h.owner);
            homes.put(h.id, h);
            r.out.put("home", showHome(h));
        });
        handlers.put(s + "deleteHome", r -> homes.remove(home(r, true).id));
        handlers.put(s + "createRoom", r -> {
            Home h = home(r, true);
            long id = cloud.id();
            h.rooms.put(id, r.s("name"));
            r.out.put("room", showRoom(h, id));
        });
        handlers.put(s + "deleteRoom", r -> {
            Home h = home(r, true);
            long room = room(r, h);
            h.rooms.remove(room);
            h.devices.replaceAll((d, in) -> in != null && in == room ? 0L : in);
        });
        handlers.put(s + "addDeviceToHome", r -> {
            Home h = home(r, true);
            Device d = r.f.containsKey("deviceId") ? byId(r.uid, r.l("deviceId"))
                    : devices.containsKey(r.s("physicalDeviceId")) ? byPhysicalId(r, "physicalDeviceId", false) : bind(r, false);
            if (r.opt("name") != null && !r.opt("name").isEmpty()) {
                d.name = r.opt("name");
            }
            h.devices.put(d.id, 0L);
            r.out.put("device", show(d, false));
        });
        handlers.put(s + "deleteDeviceFromHome", r -> {
            if (home(r, true).devices.remove(r.l("deviceId")) == null) {
                throw new Err(Cloud.NOT_FOUND, "no device " + r.l("deviceId") + " in the home");
            }
        });
        handlers.put(s + "moveDeviceToRoom", r -> {
            Home h = home(r, true);
            long room = room(r, h);
            if (!h.devices.containsKey(r.l("deviceId"))) {
                throw new Err(Cloud.NOT_FOUND, "no device " + r.l("deviceId") + " in the home");
            }
            h.devices.put(r.l("deviceId"), room);
        });
        handlers.put(s + "removeDeviceFromRoom", r -> {
            Home h = home(r, true);
            if (!Long.valueOf(room(r, h)).equals(h.devices.get(r.l("deviceId")))) {
                throw new Err(Cloud.NOT_FOUND, "no device " + r.l("deviceId") + " in the room");
            }
            h.devices.put(r.l("deviceId"), 0L);
        });
        handlers.put(s + "getHomeShareCode", r -> {
            Share sh = new Share();
            sh.owner = r.user();
            sh.home = home(r, true);
            r.out.put("shareCode", share(sh, r.f.containsKey("timeout") ? r.l("timeout") : 3600));
        });
        handlers.put(s + "joinHomeWithShareCode", r -> {
            Share sh = shared(r);
            if (sh.home == null) {
                throw new Err(Cloud.BAD_CODE, "not a home's share code");
            }
            sh.home.users.add(r.user());
            r.out.put("home", showHome(sh.home));
        });
        handlers.put(s + "addUserToHome", r -> {
            Cloud.User u = cloud.byAccount(r.s("account"));
            if (u == null) {
                throw new Err(Cloud.NOT_FOUND, "no such account");
            }
            home(r, true).users.add(u.id);
        });
        handlers.put(s + "removeUserFromHome", r -> {
            Home h = home(r, true);
            if (r.l("userId") == h.owner || !h.users.remove(r.l("userId"))) {
                throw new Err(Cloud.NOT_FOUND, "no user " + r.l("userId") + " to remove");
            }
        });
        handlers.put(s + "listHomes", r -> {
            List<Object> list = new ArrayList<>();
            for (Home h : homes.values()) {
                if (h.users.contains(r.user())) {
                    list.add(showHome(h));
                }
            }
            r.out.put("homes", list);
        });
        handlers.put(s + "listRooms", r -> {
            Home h = home(r, false);
            List<Object> list = new ArrayList<>();
            for (long id : h.rooms.keySet()) {
                list.add(showRoom(h, id));
            }
            r.out.put("rooms", list);
        });
        handlers.put(s + "listHomeDevices", r -> r.out.put("devices", list(homeDevices(home(r, false), null), r)));
        handlers.put(s + "listRoomDevices", r -> {
            Home h = home(r, false);
            r.out.put("devices", list(homeDevices(h, room(r, h)), r));
        });
        handlers.put(s + "listHomeUsers", r -> {
            Home h = home(r, false);
            List<Object> list = new ArrayList<>();
            for (long uid : h.users) {
                list.add(user(uid, h.id, uid == h.owner ? 1 : 2, "homeId"));
            }
            r.out.put("users", list);
        });
        handlers.put(s + "changeHomeName", r -> home(r, true).name = r.s("name"));
        handlers.put(s + "changeRoomName", r -> {
            Home h = home(r, true);
            h.rooms.put(room(r, h), r.s("name"));
        });
    }
}
