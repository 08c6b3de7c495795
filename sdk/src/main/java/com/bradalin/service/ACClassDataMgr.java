package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

import java.util.Map;

/**
 * desc: 通过类订阅属性上报消息，适用于一个产品下包含多种设备类型的场景。
 * 使用这种方式需要设备端发送出来的数据必须是如下格式：
 * {
 * "status": {},
 * "class": "xmsg.warning"
 * }
 * 则上报的类名为 xmsg.warning
 * <p/>
 */
public interface ACClassDataMgr {

  /**
   * 订阅指定类名的属性上报消息
   *
   * @param className 订阅的类名
   * @param params    订阅的参数列表
   * @param opType    支持的操作类型开关 OPTYPE_CREATE 新增消息
   *                  OPTYPE_REPLACE 替换消息 OPTYPE_UPDATE 更新消息
   *                  OPTYPE_DELETE 删除消息 OPTYPE_ALL 所有操作
   * @param callback  订阅结果回调
   */
  void subscribe(String className, Map<String, Object> params, int opType, VoidCallback callback);

  /**
   * 取消订阅指定类名的消息
   *
   * @param className 取消订阅的类名
   * @param params    取消订阅的参数列表
   * @param opType    支持的操作类型开关 OPTYPE_CREATE 新增消息
   *                  OPTYPE_REPLACE 替换消息 OPTYPE_UPDATE 更新消息
   *                  OPTYPE_DELETE 删除消息 OPTYPE_ALL 所有操作
   * @param callback  订阅结果回调
   */
  void unSubscribe(String className, Map<String, Object> params, int opType, VoidCallback callback);

  /**
   * 用于取消所有消息订阅
   */
  void unSubscribeAll();

  /**
   * 注册消息监听器
   *
   * @param receiver 监听器接口
   */
  void registerDataReceiver(ClassDataReceiver receiver);

  /**
   * 取消注册指定的监听器
   *
   * @param receiver 监听器接口
   */
  void unregisterDataReceiver(ClassDataReceiver receiver);

  /**
   * 创建类型
   */
  int OPTYPE_CREATE = 1;
  /**
   * 替换类型
   */
  int OPTYPE_REPLACE = 2;
  /**
   * 更新类型
   */
  int OPTYPE_UPDATE = 4;
  /**
   * 删除类型
   */
  int OPTYPE_DELETE = 8;
  /**
   * 所有类型
   */
  int OPTYPE_ALL = OPTYPE_CREATE | OPTYPE_REPLACE | OPTYPE_UPDATE | OPTYPE_DELETE;

  /**
   * opType values are single bits (1, 2, 4, 8) that can be combined with |, so OPTYPE_ALL is 15.
   * The receiver gets the class name, the op type and the message body as a string.
   */
  interface ClassDataReceiver {
    void onReceive(String className, int opType, String data);
  }
}
