/*
 * Describes one file in cloud storage: the bucket and name that locate it, an optional CRC,
 * content to upload as a byte array or a local File, and an access-control list. Callers fill it
 * through the setters and hand it to a file service. Reading the ACL through getACL adds the
 * logged-in user's write access.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.io.File;

/**
 * 文件存储实体类<br/>
 * Entity class of file storage
 */
public class ACFileInfo {
    /**
     * 空间，bucket名称
     */
    private String bucket;
    /**
     * 文件名
     */
    private String filename;

    /**
     * Zero stands for no checksum; isCrc returns true for any other value, negative ones included.
     */
    private int crc = 0;

    private byte[] data;
    private File file;
    private ACACL acl;

    public ACFileInfo(String bucket, String filename) {
        this.bucket = bucket;
        this.filename = filename;
    }

    public ACFileInfo(String bucket, String filename, int crc) {
        this(bucket, filename);
        this.crc = crc;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilename() {
        return filename;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFile(String filePathName) {
        this.file = new File(filePathName);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public byte[] getData() {
        return data;
    }

    public File getFile() {
        return file;
    }

    /**
     * 设置文件访问权限<br/>
     * Set file access rights
     *
     * @param acl 权限
     */
    public void setACL(ACACL acl) {
        this.acl = acl;
    }

    public ACACL getACL() {
        // Creates an empty ACL on the first call and keeps it. On every call, if the stored user
        // id is above zero, that user is granted WRITE, also on an ACL given through setACL.
        if (acl == null) {
            acl = new ACACL();
        }
        // 已登录用户获得写权限
        if (PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L) > 0L) {
            acl.setUserAccess(ACACL.OpType.WRITE, PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L));
        }
        return acl;
    }

    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    public boolean isCrc() {
        return crc != 0;
    }

}
