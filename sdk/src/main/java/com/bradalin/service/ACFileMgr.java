package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.io.File;

/**
 * 文件服务接口<br/>
 * File service interface
 */
public interface ACFileMgr {

    /**
     * 获取下载url<br/>
     * Obtain the download url
     */
    public void getDownloadUrl(ACFileInfo fileInfo, long expire, PayloadCallback<String> cb);

    /**
     * 下载文件<br/>
     * Download file
     */
    public void downloadFile(String filePath, ProgressCallback pcb, PayloadCallback<byte[]> cb);

    /**
     * 下载文件<br/>
     * Download file
     */
    public void downloadFile(File file, String filePath, ProgressCallback pcb, VoidCallback cb);

    /**
     * 终止下载<br/>
     * Terminate the download
     */
    public void cancelDownload(String filePath);

    /**
     * 上传文件<br/>
     * Upload file
     */
    public void uploadFile(ACFileInfo fileInfo, ProgressCallback pcb, VoidCallback cb);

    /**
     * 终止上传<br/>
     * Terminate upload
     */
    public void cancelUpload(ACFileInfo fileInfo);
}
