/*
 * Keeps file access rules as two public flags plus two ACObject maps, one of grants and one of
 * denials, both keyed by "USER:<id>". Each map value is a per-user ACObject that holds "read" and
 * "write" booleans. All four setters go through setUserAccessMap, which creates a user's entry on
 * demand. isAllowed checks the user's deny entry first, then the public flags, then the user's
 * grant entry.
 */
package com.bradalin.service;

/**
 * 控制文件访问的权限，可设置文件的 读写 权限。
 * 注意文件的访问一共分为2种模式
 * 一是公共(public)模式
 * 二是用户(user)模式，每个userId都有独立的读写权限
 */
public class ACACL {
  public enum OpType {
    READ,
    WRITE,
  }

  public static String readTag = "read";
  public static String writeTag = "write";

  /**
   * By default public read is allowed and public write is denied.
   */
  private boolean isPublicReadAllow = true;
  private boolean isPublicWriteAllow = false;
  private ACObject userAccessObj = new ACObject();
  private ACObject userDenyObj = new ACObject();

  //设置public 文件读权限
  public void setPublicReadAccess(boolean allow) {
    isPublicReadAllow = allow;
  }

  //设置public 文件写权限
  public void setPublicWriteAccess(boolean allow) {
    isPublicWriteAllow = allow;
  }

  /**
   * 对特定用户进行授权读/写权限
   *
   * @param opType
   *     读/写
   * @param userId
   *     要设置的用户id
   */
  public void setUserAccess(OpType opType, long userId) {
    setUserAccessMap(userAccessObj, opType, true, getUserKey(userId));
  }

  /**
   * unset specified user's readAllowed or writeAllowed
   *
   * @param opType
   *     read/write
   * @param userId
   *     to be unset user's OpType
   */
  public void unsetUserAccess(OpType opType, long userId) {
    setUserAccessMap(userAccessObj, opType, false, getUserKey(userId));
  }

  /**
   * 对特定用户禁止读/写权限
   *
   * @param opType
   *     读/写
   * @param userId
   *     要设置的用户id
   */
  public void setUserDeny(OpType opType, long userId) {
    setUserAccessMap(userDenyObj, opType, true, getUserKey(userId));
  }

  /**
   * unset specified user's readDenied or writeDenied
   *
   * @param opType
   *     read/write
   * @param userId
   *     to be unset user's OpType
   */
  public void unsetUserDeny(OpType opType, long userId) {
    setUserAccessMap(userDenyObj, opType, false, getUserKey(userId));
  }

  public boolean isReadAllowed(Long user) {
    return isAllowed(user, readTag);
  }

  public boolean isWriteAllowed(Long user) {
    return isAllowed(user, writeTag);
  }

  /**
   * For example, with public read on and a read deny set for user 7, isReadAllowed(7) returns
   * false because the deny check runs first. With public write off and a write grant for user 7,
   * isWriteAllowed(7) returns true. A tag other than "read" or "write" skips the public flags
   * entirely. A null user throws NullPointerException when it is unboxed for getUserKey.
   */
  public boolean isAllowed(Long user, String tag) {
    String key = getUserKey(user);

    // user deny
    ACObject authObj = getAuthObjectByKey(userDenyObj, key, false);
    if (authObj != null && authObj.get(tag) != null && (Boolean) authObj.get(tag)) {
      return false;
    }

    // public allow
    if (tag.equals(readTag) && isPublicReadAllow) {
      return true;
    }

    if (tag.equals(writeTag) && isPublicWriteAllow) {
      return true;
    }

    // user allow
    key = getUserKey(user);
    authObj = getAuthObjectByKey(userAccessObj, key, false);
    if (authObj != null && authObj.get(tag) != null && (Boolean) authObj.get(tag)) {
      return true;
    }
    return false;
  }

  /**
   * Creation is requested even when unsetting, so unsetting a user who has no entry still leaves
   * an empty per-user ACObject in the map.
   */
  private void setUserAccessMap(ACObject accessObj, OpType opType, boolean allow, String key) {
    String tag = null;
    if (opType == OpType.READ) {
      tag = readTag;
    } else if (opType == OpType.WRITE) {
      tag = writeTag;
    }

    ACObject authObj = getAuthObjectByKey(accessObj, key, true);
    if (allow) {
      authObj.put(tag, true);
    } else if (authObj != null) {
      authObj.delete(tag);
    }
  }

  /**
   * Both maps use this prefix, so user 42 becomes "USER:42".
   */
  private String getUserKey(long user) {
    return "USER:" + String.valueOf(user);
  }

  /**
   * Returns null when the key is absent and create is false. The cast assumes that any stored
   * value is an ACObject.
   */
  private ACObject getAuthObjectByKey(ACObject accessObj, String key, boolean create) {
    ACObject authObj = (ACObject) accessObj.get(key);
    if (authObj == null && create) {
      authObj = new ACObject();
      accessObj.put(key, authObj);
    }
    return authObj;
  }

  /**
   * convert class member to ACObject
   *
   * @return
   */
  public ACObject toObject() {
    ACObject aclObj = new ACObject();

    // These four key names are the field names used in the returned object.
    aclObj.put("isPublicReadAllow", isPublicReadAllow);
    aclObj.put("isPublicWriteAllow", isPublicWriteAllow);
    aclObj.put("userAccessMap", userAccessObj);
    aclObj.put("userDenyMap", userDenyObj);

    return aclObj;
  }
}
