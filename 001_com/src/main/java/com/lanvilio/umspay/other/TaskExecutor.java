/*
 * Runs request tasks on a thread pool; BindCardTask builds a new executor for each request.
 */
package com.lanvilio.umspay.other;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求任务执行器类
 * 使用线程池执行请求任务
 */
public class TaskExecutor {
    
    /** 等待线程执行的任务队列 */
    private BlockingQueue taskQueue = new PriorityBlockingQueue(5);
    
    /** 线程执行器 */
    private ThreadPoolExecutor executor;
    
    /** 上下文环境 */
    protected Context context;
    
    /**
     * 构造函数
     * @param context 上下文环境
     */
    public TaskExecutor(Context context) {
    	// PriorityBlockingQueue is unbounded (5 is only its initial capacity), so offers never
    	// fail. The pool therefore never grows past 3 threads, and the rejection policy applies
    	// only after shutdown.
    	executor = new ThreadPoolExecutor(3, 5, 3L, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    	// 创建线程池，超出的任务放入等待队列中
    	this.context = context;
    }
    
    /**
     * 将请求任务加入执行队列
     * @param task 请求任务
     */
    public void execute(CallableTask task) {
    	executor.execute(task);
    }
}
