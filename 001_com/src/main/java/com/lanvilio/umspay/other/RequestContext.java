/*
 * Lifecycle callbacks for a CallableTask: one when it starts, one when it finishes with cancel and
 * error details, and one on success with the result.
 */
package com.lanvilio.umspay.other;

/**
 * 请求任务执行过程的回调接口
 */
public interface RequestContext {
	public void onStart(CallableTask task);

	public void onFinish(CallableTask task, boolean inline, boolean cancelled, Throwable thrown);

	public void onSuccess(CallableTask task, Object result);
}
