/*
 * Receives completion without data, or an ACException, from an asynchronous call.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface VoidCallback extends BaseCallback {
	void success();

	void error(ACException error);
}
