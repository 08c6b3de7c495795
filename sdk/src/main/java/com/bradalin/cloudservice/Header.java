/*
 * Header names for cloud-service messages: SocketRequest writes the X-Zc- names into its JSON
 * header map, and SocketMessage reads the message name, sequence id and sub-domain back using the
 * same keys.
 */
package com.bradalin.cloudservice;

class Header {
    /** 正文长度，单位字节(Bytes) */
    static final String CONTENT_LENGTH = "Content-Length";

    /**
     * Shared prefix for the custom names, e.g. ZC_SEQ_ID becomes "X-Zc-Seq-Id". CONTENT_LENGTH is
     * the only standard, unprefixed name here.
     */
    private static final String X_ZC = "X-Zc-";

    /** 命名空间 */
    static final String ZC_MAJOR_DOMAIN = X_ZC + "Major-Domain";

    /** 子域 */
    static final String ZC_SUB_DOMAIN = X_ZC + "Sub-Domain";

    /** 消息正文长度 */
    static final String ZC_CONTENT_LENGTH = X_ZC + "Content-Length";

    /** 云服务API版本号 */
    static final String ZC_API_VERSION = X_ZC + "Version";

    /** 业务请求名称 */
    static final String ZC_MSG_NAME = X_ZC + "Msg-Name";

    /** 请求属性 */
    static final String ZC_MSG_ATTR = X_ZC + "Msg-Attr";

    /** 客户端消息发起时间 */
    static final String ZC_TIMESTAMP = X_ZC + "Timestamp";

    /** 消息时效 */
    static final String ZC_TIMEOUT = X_ZC + "Timeout";

    /** 消息的随机数 */
    static final String ZC_NONCE = X_ZC + "Nonce";

    /** 用户ID */
    static final String ZC_USER_ID = X_ZC + "User-Id";

    /** 用户身份认证签名 */
    static final String ZC_USER_SIGNATURE = X_ZC + "User-Signature";

    /** 序列ID */
    static final String ZC_SEQ_ID = X_ZC + "Seq-Id";

    /** 消息确认标记 */
    static final String MSG_ACK = X_ZC + "Ack";
}
