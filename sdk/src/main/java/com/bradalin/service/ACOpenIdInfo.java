/*
 * Pairs a user's id on an outside login platform with that platform. It also keeps a copy of the
 * platform's provider string, taken at the moment the platform is set, so later changes to the
 * shared enum constant do not alter it.
 */
package com.bradalin.service;

/**
 * 第三方用户信息
 *
 */
public class ACOpenIdInfo {
    private ACThirdPlatform thirdPlatform;
    /** The platform's provider name when this info was made; OTHER's name changes with each entry. */
    private String provider;
    private String openId;

    public ACOpenIdInfo() {
    }

    /**
     * Goes through setThirdPlatform so the provider copy is filled in as well.
     */
    public ACOpenIdInfo(ACThirdPlatform thirdPlatform, String openId) {
        setThirdPlatform(thirdPlatform);
        this.openId = openId;
    }

    /**
     * 获取用户在第三方平台的ID
     *
     * @return
     */
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 获取第三方平台提供商
     *
     * @return
     */
    public ACThirdPlatform getThirdPlatform() {
        return thirdPlatform;
    }

    public void setThirdPlatform(ACThirdPlatform thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        // A null platform clears the copy. There is no other setter for provider.
        this.provider = thirdPlatform != null ? thirdPlatform.provider : null;
    }

    /**
     * 获取第三方平台提供商的名称
     *
     * @return
     */
    public String getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ACOpenIdInfo{");
        sb.append("ACThirdPlatform='").append(provider).append('\'');
        sb.append(", openId='").append(openId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
