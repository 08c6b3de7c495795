package com.bradalin.service;

/**
 * 第三方用户信息
 *
 */
public class ACOpenIdInfo {
    private ACThirdPlatform thirdPlatform;
    private String openId;

    public ACOpenIdInfo() {
    }

    public ACOpenIdInfo(ACThirdPlatform thirdPlatform, String openId) {
        this.thirdPlatform = thirdPlatform;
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
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ACOpenIdInfo{");
        sb.append("ACThirdPlatform='").append(thirdPlatform.provider).append('\'');
        sb.append(", openId='").append(openId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
