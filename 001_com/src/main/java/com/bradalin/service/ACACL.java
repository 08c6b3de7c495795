package com.bradalin.service;

public class ACACL {
    public enum OpType {
        READ,
        WRITE
    }

    public static String readTag = "read";
    public static String writeTag = "write";

    private boolean isPublicReadAllow = true;
    private boolean isPublicWriteAllow = false;

    private ACObject userAccessObj;
    private ACObject userDenyObj;

    public ACACL() {
        userAccessObj = new ACObject();
        userDenyObj = new ACObject();
    }

    public void setPublicReadAccess(boolean accessible) {
        isPublicReadAllow = accessible;
    }

    public void setPublicWriteAccess(boolean accessible) {
        isPublicWriteAllow = accessible;
    }

    public void setUserAccess(OpType optype, long userId) {
        setUserAccessMap(userAccessObj, optype, true, getUserKey(userId));
    }

    public void unsetUserAccess(OpType optype, long userId) {
        setUserAccessMap(userAccessObj, optype, false, getUserKey(userId));
    }

    public void setUserDeny(OpType optype, long userId) {
        setUserAccessMap(userDenyObj, optype, true, getUserKey(userId));
    }

    public void unsetUserDeny(OpType optype, long userId) {
        setUserAccessMap(userDenyObj, optype, false, getUserKey(userId));
    }

    public boolean isReadAllowed(Long user) {
        return isAllowed(user, readTag);
    }

    public boolean isWriteAllowed(Long user) {
        return isAllowed(user, writeTag);
    }

    public boolean isAllowed(Long user, String tag) {

        String key = getUserKey(user);
        ACObject authObj = getAuthObjectByKey(userDenyObj, key, false);

        if (authObj != null) {
            if (authObj.get(tag) != null && (boolean)authObj.get(tag)) {
                return false;
            }
        }

        if (tag.equals(ACACL.readTag) && isPublicReadAllow) {
            return true;
        }

        if (tag.equals(ACACL.writeTag) && isPublicWriteAllow) {
            return true;
        }

        key = getUserKey(user);
        authObj = getAuthObjectByKey(userAccessObj, key, false);

        if (authObj != null) {
            if (authObj.get(tag) != null && (boolean)authObj.get(tag)) {
                return true;
            }
        }

        return false;
    }

    private void setUserAccessMap(ACObject accessObj, OpType optype, boolean isSet, String key) {
        String tag = null;
        if (optype == OpType.READ) {
            tag = "read";
        } else if (optype == OpType.WRITE) {
            tag = "write";
        }

        ACObject authObj = getAuthObjectByKey(accessObj, key, true);
        if (isSet) {
            authObj.put(tag, true);
        } else {
            if (authObj != null) {
                authObj.delete(tag);
            }
        }
    }

    private String getUserKey(long user) {
        return "USER:" + String.valueOf(user);
    }

    private ACObject getAuthObjectByKey(ACObject accessObj, String key, boolean isNewIfNotExist) {
        ACObject authObj = (ACObject)accessObj.get(key);
        if (authObj == null && isNewIfNotExist) {
            authObj = new ACObject();
            accessObj.put(key, authObj);
        }
        return authObj;
    }

    public ACObject toObject(){
        ACObject aclObj = new ACObject();
        aclObj.put("isPublicReadAllow", isPublicReadAllow);
        aclObj.put("isPublicWriteAllow", isPublicWriteAllow);
        aclObj.put("userAccessMap", userAccessObj);
        aclObj.put("userDenyMap", userDenyObj);
        return aclObj;
    }
}
