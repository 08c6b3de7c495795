/*
 * Holds the result of a firmware update check: the device's current version and the offered
 * version, the release notes, an upgrade mode and the files to fetch. isUpdate compares the two
 * version strings to decide whether an upgrade is offered.
 */
package com.bradalin.service;

import java.util.List;

/**
 * 升级包信息
 */
public class ACOTAUpgradeInfo {
    private String oldVersion;
    private String newVersion;
    private String upgradeLog;
    /**
     * 升级模式
     */
    private long otaMode;
    private List<ACFileInfo> files;

    /**
     * Leaves otaMode at 0 and files null, so callers of getFiles must handle null.
     */
    public ACOTAUpgradeInfo(String oldVersion, String newVersion, String upgradeLog) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.upgradeLog = upgradeLog;
    }

    /**
     * 带升级文件列表的升级包信息
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     * @param upgradeLog 升级日志
     * @param otaMode 升级模式
     * @param files 升级文件列表
     */
    public ACOTAUpgradeInfo(String oldVersion, String newVersion, String upgradeLog,long otaMode,List<ACFileInfo> files) {
        this(oldVersion,newVersion,upgradeLog);
        this.otaMode = otaMode;
        this.files = files;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.upgradeLog = upgradeLog;
    }

    public long getOtaMode() {
        return otaMode;
    }

    public void setOtaMode(long otaMode) {
        this.otaMode = otaMode;
    }

    public List<ACFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<ACFileInfo> files) {
        this.files = files;
    }

    /**
     * 判断新旧版本号不一致则可以升级
     * @return boolean
     */
    public boolean isUpdate() {
        // Uses exact string comparison, so "1.0" against "1.0.0" counts as an update. oldVersion
        // must not be null, while a null newVersion simply yields true.
        return !oldVersion.equals(newVersion);
    }

    @Override
    public String toString() {
        // The file list is left out of this text.
        return "ACOTAUpgradeInfo{" +
                "oldVersion='" + oldVersion + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", upgradeLog='" + upgradeLog + '\'' +
                ", otaMode=" + otaMode +
                '}';
    }
}
