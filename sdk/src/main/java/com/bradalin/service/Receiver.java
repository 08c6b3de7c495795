/*
 * A one-method callback that hands received data of type T to onReceive.
 */
package com.bradalin.service;

public interface Receiver<T> {
    void onReceive(T data);
}
