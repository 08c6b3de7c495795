package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface VoidCallback {
	void success();

	void error(ACException error);
}
