/*
 * Error half of the managers' request callbacks; ACBaseManager reports every failure through it.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface BaseCallback {
    void error(ACException error);
}
