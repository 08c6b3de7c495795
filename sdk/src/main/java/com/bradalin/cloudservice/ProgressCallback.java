/*
 * Single-method callback that receives a progress value as a double.
 */
package com.bradalin.cloudservice;

public interface ProgressCallback {
    void progress(double progress);
}
