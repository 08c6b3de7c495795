/*
 * Error body of a cloud response, mapped by Gson with fields matched by name, and turned into an
 * ACException carrying code, error and description.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.Gson;

class ResponseError {

    int errorCode;

    String error;

    String description;

    static ResponseError parse(String payloadStr) {
        return new Gson().fromJson(payloadStr, ResponseError.class);
    }

    ACException getException() {
        return new ACException(errorCode, error, description);
    }
}
