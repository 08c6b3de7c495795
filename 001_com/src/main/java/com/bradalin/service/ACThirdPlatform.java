package com.bradalin.service;

/**
 * 第三方平台提供者
 *
 */
public enum ACThirdPlatform {
    QQ("qq"),
    SINA("weibo"),
    WEIXIN("weixin"),
    JINGDONG("jingdong"),
    OTHER("other");

    public String provider;

    public void setProvider(String provider) {
        this.provider = provider;
    }

    ACThirdPlatform(String provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ACThirdPlatform{");
        sb.append("QQ='").append(QQ.provider).append('\'');
        sb.append("SINA='").append(SINA.provider).append('\'');
        sb.append("WEIXIN='").append(WEIXIN.provider).append('\'');
        sb.append("JINDONG='").append(JINGDONG.provider).append('\'');
        sb.append("OTHER='").append(OTHER.provider).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
