/*
 * Receives either a typed result or an ACException from an asynchronous call.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface PayloadCallback<T> extends BaseCallback {
	void success(T payload);

	void error(ACException error);
}
