/*
 * SDK exception that carries an integer error code alongside the usual message or cause. The
 * constants 1984 to 1999 name the failures detected inside the SDK itself.
 */
package com.bradalin.service;

public class ACException extends Exception {
    private int errorCode;
    /**
     * Set only by the four-argument constructor and null after the other three.
     */
    private String description;
    /**
     * Sixteen consecutive codes from 1984 to 1999, one per kind of local failure.
     */
    public static int CHECK_CRC_FAILURE = 1984;
    public static int CONNECTED_FIRST = 1985;
    public static int NO_WIFI_CONNECTED = 1986;
    public static int NO_NETWORK_AVAILABLE = 1987;
    public static int LOCAL_DEVICE_OFFLINE = 1988;
    public static int INVALID_PAYLOAD = 1989;
    public static int ENTRY_EMPTY = 1990;
    public static int INVALID_PARAMETERS = 1991;
    public static int NO_LOGIN = 1992;
    public static int TIMEOUT = 1993;
    public static int MARSHALLER_EMPTY = 1994;
    public static int MARSHAL_ERROR = 1995;
    public static int UNMARSHAL_ERROR = 1996;
    public static int WRONG_PAYLOAD_FORMAT = 1997;
    public static int INTERNET_ERROR = 1998;
    public static int INTERNAL_ERROR = 1999;

    public ACException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public ACException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    /**
     * Wraps a cause; Throwable then uses the cause's toString as this exception's message.
     */
    public ACException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public ACException(int errorCode, String detailMessage, String description) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * Callers compare this value with the code constants to tell failures apart.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
