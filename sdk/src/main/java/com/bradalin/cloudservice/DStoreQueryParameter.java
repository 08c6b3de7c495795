package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;

/**
 * A data-store query: its type and version, and the parameters that subclasses put.
 */
class DStoreQueryParameter extends ACObject {

    DStoreQueryParameter(int queryType, int version) {
        put("queryType", queryType);
        put("version", version);
    }

    /**
     * Puts key and value into the "keys" object of target, making it when there is none.
     */
    static void putKeys(ACObject target, String key, Object value) {
        ACObject keys = target.getACObject("keys");
        if (keys == null) {
            keys = new ACObject();
            target.put("keys", keys);
        }
        keys.put(key, value);
    }
}
