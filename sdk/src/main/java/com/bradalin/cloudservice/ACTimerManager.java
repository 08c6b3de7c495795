/*
 * Client for a timer service that creates, edits, switches on and off, deletes and lists scheduled
 * device commands. Each public method checks its arguments and the login state and reports
 * failures to the callback synchronously, before anything is sent. It then builds an ACMsg, sends
 * it with an ACServiceClient on AsyncTask's thread pool, and converts the reply in an
 * ACMsgListener. The time zone fixed at construction is sent as its ID with every added or
 * modified task.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACKLVDeviceMsgMarshaller;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACTimerTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ACTimerManager implements ACTimerMgr {
	/**
	 * Fixed per instance; the no-argument constructor captures the device's default zone when it
	 * runs, so later changes to the default are not seen.
	 */
	private TimeZone timeZone;

	public ACTimerManager() {
		this.timeZone = TimeZone.getDefault();
	}

	public ACTimerManager(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Requires a positive deviceId and non-empty timePoint, timeCycle and description, while name
	 * is not checked. The task fields go out as message attributes, and the command in message is
	 * encoded to bytes and sent as a stream payload.
	 */
	@Override
	public void addTask(long deviceId, String name, String timePoint,
			String timeCycle, String description, ACDeviceMsg message,
			final VoidCallback callback) {
		// 检查参数
		if (deviceId <= 0 || timePoint.length() <= 0 || timeCycle.length() <= 0
				|| description.length() <= 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS,
					"invalid parameters"));
			return;
		}
		// 检查是否登录
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		// 构造请求ACMsg请求
		ACMsg req = ACMsg.getACMsg("");
		req.setName("addTask");
		req.put("deviceId", deviceId);
		req.put("timeZone", timeZone.getID());
		req.put("timePoint", timePoint);
		req.put("timeCycle", timeCycle);
		req.put("name", name);
		req.put("description", description);
		req.put("messageCode", message.getCode());
		byte[] msgBytes = null;
		try {
			// KLV content has its own built-in marshaller; any other content needs the marshaller
			// registered on AC.bindMgr(), and without one the call fails with MARSHALLER_EMPTY.
			if (message.getContent() instanceof ACKLVObject) {
				msgBytes = ACKLVDeviceMsgMarshaller.marshal((ACKLVObject) message.getContent());
			} else {
				if (AC.bindMgr().getDeviceMsgMarshaller() == null) {
					callback.error(new ACException(
							ACException.MARSHALLER_EMPTY,
							"call AC.bindMgr().setDeviceMsgMarshaller() first"));
					return;
				}
				msgBytes = AC.bindMgr().getDeviceMsgMarshaller()
						.marshal(message);
			}
		} catch (Exception e) {
			callback.error(new ACException(ACException.MARSHAL_ERROR, e
					.getMessage()));
			return;
		}
		// A marshaller that returns null leads to an empty stream payload of size 0 rather than an
		// error.
		if (msgBytes != null) {
			req.setStreamPayload(new ByteArrayInputStream(msgBytes),
					msgBytes.length);
		} else {
			req.setStreamPayload(null, 0);
		}
		//发送ACMsg请求
		ACMsgListener responseListener = new ACMsgListener() {

			// A reply can arrive as a message flagged as an error; its code and error string
			// become the ACException, and otherwise success fires.
			@Override
			public void finish(ACMsg resp) {
				if (resp.isErr()) {
					callback.error(new ACException(resp.getErrCode().intValue(), resp
							.getString("error")));
				} else {
					callback.success();
				}
			}

			@Override
			public void error(ACException e) {
				callback.error(e);
			}
		};
		// THREAD_POOL_EXECUTOR lets several timer calls run in parallel instead of queueing on
		// AsyncTask's default serial executor; the callbacks still arrive on the UI thread.
		new ACServiceClient(ACConfiguration.TIMER_SERVICE_NAME, ACConfiguration.TIMER_SERVICE_VERSION, ACConfiguration.getRouterAddr(),
				req, responseListener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * Same flow as addTask, plus a positive taskId is required; unlike addTask, description may be
	 * empty here.
	 */
	@Override
	public void modifyTask(long deviceId, long taskId, String name,
			String timePoint, String timeCycle, String description,
			ACDeviceMsg message, final VoidCallback callback) {
		// 检查参数
		if (deviceId <= 0 || taskId <= 0 || timePoint.length() <= 0
				|| timeCycle.length() <= 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS,
					"invalid parameters"));
			return;
		}
		// 检查是否登录
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		// 构造请求ACMsg请求
		ACMsg req = ACMsg.getACMsg("");
		req.setName("modifyTask");
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		req.put("timeZone", timeZone.getID());
		req.put("timePoint", timePoint);
		req.put("timeCycle", timeCycle);
		req.put("name", name);
		req.put("description", description);
		req.put("messageCode", message.getCode());
		byte[] msgBytes = null;
		try {
			if (message.getContent() instanceof ACKLVObject) {
				msgBytes = ACKLVDeviceMsgMarshaller.marshal((ACKLVObject) message.getContent());
			} else {
				if (AC.bindMgr().getDeviceMsgMarshaller() == null) {
					callback.error(new ACException(
							ACException.MARSHALLER_EMPTY,
							"call AC.bindMgr().setDeviceMsgMarshaller() first"));
					return;
				}
				msgBytes = AC.bindMgr().getDeviceMsgMarshaller()
						.marshal(message);
			}
		} catch (Exception e) {
			callback.error(new ACException(ACException.MARSHAL_ERROR, e
					.getMessage()));
			return;
		}
		if (msgBytes != null) {
			req.setStreamPayload(new ByteArrayInputStream(msgBytes),
					msgBytes.length);
		} else {
			req.setStreamPayload(null, 0);
		}
		//发送ACMsg请求
		ACMsgListener responseListener = new ACMsgListener() {

			@Override
			public void finish(ACMsg resp) {
				if (resp.isErr()) {
					callback.error(new ACException(resp.getErrCode().intValue(), resp
							.getString("error")));
				} else {
					callback.success();
				}
			}

			@Override
			public void error(ACException e) {
				callback.error(e);
			}
		};
		new ACServiceClient(ACConfiguration.TIMER_SERVICE_NAME, ACConfiguration.TIMER_SERVICE_VERSION, ACConfiguration.getRouterAddr(),
				req, responseListener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * Sends the request named startTask; only the two ids are needed, so no payload is built.
	 */
	@Override
	public void openTask(long deviceId, long taskId, final VoidCallback callback) {
		// 检查参数
		if (deviceId <= 0 || taskId <= 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS,
					"invalid parameters"));
			return;
		}
		// 检查是否登录
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		// 构造请求ACMsg请求
		ACMsg req = ACMsg.getACMsg("");
		req.setName("startTask");
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		//发送ACMsg请求
		ACMsgListener responseListener = new ACMsgListener() {

			@Override
			public void finish(ACMsg resp) {
				if (resp.isErr()) {
					callback.error(new ACException(resp.getErrCode().intValue(), resp
							.getString("error")));
				} else {
					callback.success();
				}
			}

			@Override
			public void error(ACException e) {
				callback.error(e);
			}
		};
		new ACServiceClient(ACConfiguration.TIMER_SERVICE_NAME, ACConfiguration.TIMER_SERVICE_VERSION, ACConfiguration.getRouterAddr(),
				req, responseListener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * Sends the request named stopTask, mirroring openTask.
	 */
	@Override
	public void closeTask(long deviceId, long taskId,
			final VoidCallback callback) {
		// 检查参数
		if (deviceId <= 0 || taskId <= 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS,
					"invalid parameters"));
			return;
		}
		// 检查登录
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		// 构造请求ACMsg请求
		ACMsg req = ACMsg.getACMsg("");
		req.setName("stopTask");
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		//发送ACMsg请求
		ACMsgListener responseListener = new ACMsgListener() {

			@Override
			public void finish(ACMsg resp) {
				if (resp.isErr()) {
					callback.error(new ACException(resp.getErrCode().intValue(), resp
							.getString("error")));
				} else {
					callback.success();
				}
			}

			@Override
			public void error(ACException e) {
				callback.error(e);
			}
		};
		new ACServiceClient(ACConfiguration.TIMER_SERVICE_NAME, ACConfiguration.TIMER_SERVICE_VERSION, ACConfiguration.getRouterAddr(),
				req, responseListener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * Removes the task identified by deviceId and taskId; the reply carries no data, only success
	 * or an error.
	 */
	@Override
	public void deleteTask(long deviceId, long taskId,
			final VoidCallback callback) {
		// 检查参数
		if (deviceId <= 0 || taskId <= 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS,
					"invalid parameters"));
			return;
		}
		// 检查是否登录
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		// 构造请求ACMsg请求
		ACMsg req = ACMsg.getACMsg("");
		req.setName("deleteTask");
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		//发送ACMsg请求
		ACMsgListener responseListener = new ACMsgListener() {

			@Override
			public void finish(ACMsg resp) {
				if (resp.isErr()) {
					callback.error(new ACException(resp.getErrCode().intValue(), resp
							.getString("error")));
				} else {
					callback.success();
				}
			}

			@Override
			public void error(ACException e) {
				callback.error(e);
			}
		};
		new ACServiceClient(ACConfiguration.TIMER_SERVICE_NAME, ACConfiguration.TIMER_SERVICE_VERSION, ACConfiguration.getRouterAddr(),
				req, responseListener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * Delivers the device's tasks as ACTimerTask objects built from the reply's tasks list.
	 */
	@Override
	public void listTasks(long deviceId,
			final PayloadCallback<List<ACTimerTask>> callback) {
		// 检查参数
		if (deviceId <= 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS,
					"invalid parameters"));
			return;
		}
		// 检查是否登录
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		// 构造请求ACMsg请求
		ACMsg req = ACMsg.getACMsg("");
		req.setName("listTasks");
		req.put("deviceId", deviceId);
		//发送ACMsg请求
		ACMsgListener responseListener = new ACMsgListener() {

			@Override
			public void finish(ACMsg resp) {
				if (resp.isErr()) {
					callback.error(new ACException(resp.getErrCode().intValue(), resp
							.getString("error")));
				} else {
					// The tasks attribute is cast without checking element types; when it is
					// missing, the callback receives an empty list rather than null.
					List<ACObject> tasks = (List<ACObject>) resp.get("tasks");
					List<ACTimerTask> timerTasks = new ArrayList<ACTimerTask>();
					if (tasks != null) {
						for (ACObject task : tasks) {
							long taskId = task.getLong("taskId");
							String taskType = task.getString("taskType");
							long userId = task.getLong("userId");
							String nickName = task.getString("nickName");
							String name = task.getString("name");
							String description = task
									.getString("description");
							String timeZone = task.getString("timeZone");
							String timePoint = task.getString("timePoint");
							String timeCycle = task.getString("timeCycle");
							String createTime = task.getString("createTime");
							String modifyTime = task.getString("modifyTime");
							// status arrives as a long and is narrowed to int for ACTimerTask.
							long status = task.getLong("status");
							timerTasks.add(new ACTimerTask(taskId, taskType,
									userId, nickName, name, description, timeZone,
									timePoint, timeCycle, createTime,
									modifyTime, (int) status));
						}
					}
					callback.success(timerTasks);
				}
			}

			@Override
			public void error(ACException e) {
				callback.error(e);
			}
		};
		new ACServiceClient(ACConfiguration.TIMER_SERVICE_NAME, ACConfiguration.TIMER_SERVICE_VERSION, ACConfiguration.getRouterAddr(),
				req, responseListener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

}
