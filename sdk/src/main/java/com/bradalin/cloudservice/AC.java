/*
 * Holds the process-wide values that init stores and hands out the account and bind managers. Each
 * manager is kept in a static field on first request and reused by later calls.
 */
package com.bradalin.cloudservice;

import android.content.Context;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.utils.DeviceUtil;

/**
 * The SDK's start: an app calls {@link #init} once, before any manager, and the managers read the
 * statics set here.
 */
public class AC {
    public static Context context;
    public static String majorDomain;
    public static long majorDomainId;
    public static String phoneId;

    private static ACAccountMgr accountMgr;
    private static ACBindMgr bindMgr;

    public static void init(Context context, String majorDomain, long majorDomainId) {
        // Keeps the application context rather than the one passed in, so this static field does
        // not hold an activity alive.
        AC.context = context.getApplicationContext();
        AC.majorDomain = majorDomain;
        AC.majorDomainId = majorDomainId;
        AC.phoneId = DeviceUtil.getID();
    }

    public static ACAccountMgr accountMgr() {
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }

    public static ACBindMgr bindMgr() {
        if (bindMgr == null) {
            bindMgr = new ACBindManager();
        }
        return bindMgr;
    }
}
