/*
 * Lists the outside login platforms, each with a provider string. The field is public and
 * settable, and each constant is one shared instance, so a change is seen by every user of it.
 */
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
        sb.append(name()).append("='").append(provider).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
