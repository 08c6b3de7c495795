package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 设备定时接口
 *
 *
 */
public interface ACTimerMgr {
    /**
     * 添加定时任务
     *
     * @param deviceId 设备Id
     * @param name 定时任务名称
     * @param type 重复类型：单次（S）,每日（D）,每周（W）,每月（M）,每年（Y）
     * @param moments 定时时刻点数组：key为65659，每个moment为一个时刻点，例如{"a1B2c3d4e5f6g7h8i9j10k65659": ["00:00", "12:00"]}
     * @param date  设置重复类型为每月时，这里的日期表示每个月哪天执行定时任务，如 "01" 表示“每月1号重复执行“ 设置重复类型为单次时，表示该定时单次执行（多次执行），如「2015-02-12」
     * @param acDeviceMsg 发送到设备的数据
     * @param voidCallback 操作结果回调，成功，失败及错误信息
     */
    void addTask(long deviceId, String name, String type, String moments, String date, final ACDeviceMsg acDeviceMsg, final VoidCallback voidCallback);


    /**
     * 修改定时任务
     *
     * @param taskId 要修改的定时任务Id
     * @param deviceId 设备ID
     * @param name 定时任务名称
     * @param type 重复类型：单次（S）,每日（D）,每周（W）,每月（M）,每年（Y）
     * @param moments 定时时刻点数组：key为65659，每个moment为一个时刻点，例如{"a1B2c3d4e5f6g7h8i9j10k65659": ["00:00", "12:00"]}
     * @param date  设置重复类型为每月时，这里的日期表示每个月哪天执行定时任务，如 "01" 表示“每月1号重复执行“ 设置重复类型为单次时，表示该定时单次执行（多次执行），如「2015-02-12」
     * @param acDeviceMsg 发送到设备的数据
     * @param voidCallback 操作结果回调，成功，失败及错误信息
     */
    void modifyTask(long taskId, long deviceId, String name, String type, String moments, String date, final ACDeviceMsg acDeviceMsg, final VoidCallback voidCallback);


    /**
     * 开启定时任务
     *
     * @param taskId       要开启的定时任务Id
     * @param deviceId       要开启的定时任务所属设备Id
     * @param voidCallback 操作结果回调，成功，失败及错误信息
     */
    void openTask(long taskId, long deviceId, final VoidCallback voidCallback);

    /**
     * 关闭定时任务
     *
     * @param taskId       要关闭的定时任务Id
     * @param deviceId       要关闭的定时任务所属设备Id
     * @param voidCallback 操作结果回调，成功，失败及错误信息
     */
    void closeTask(long taskId, long deviceId, final VoidCallback voidCallback);

    /**
     * 删除定时任务
     *
     * @param taskId       要删除的定时任务Id
     * @param deviceId       要删除的定时任务所属设备Id
     * @param voidCallback 操作结果回调，成功，失败及错误信息
     */
    void deleteTask(long taskId, long deviceId, final VoidCallback voidCallback);

    /**
     * 获取定时任务列表
     *
     * @param deviceId 设备Id
     * @param payloadCallback 返回定时任务list回调
     */
    void listTasks(long deviceId, PayloadCallback<List<ACTimerTask>> payloadCallback);

}
