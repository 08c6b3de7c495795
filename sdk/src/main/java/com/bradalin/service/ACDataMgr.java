/*
 * Declares topic-based subscription: subscribe or unsubscribe by Topic with a completion callback,
 * and register Receiver<TopicData> listeners for incoming topic data.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

/**
 * 数据通道（针对移动端，如安卓、IOS）
 * Topic：可跨产品订阅设备上报的信息，
 *    比起 {@link ACDeviceDataMgr} 而言，这种方式不需要再传 DeviceId。
 */
public interface ACDataMgr {
  void subscribe(Topic topic, final VoidCallback callback);

  void unSubscribe(Topic topic, final VoidCallback callback);

  void unSubscribeAll();

  void registerDataReceiver(Receiver<TopicData> receiver);

  void unregisterDataReceiver(Receiver<TopicData> receiver);
}
