/*
 * Base for work that runs through run or call and reports to a RequestContext. onStart comes
 * first, then onSuccess with the result of compute. onFinish is sent instead when compute is
 * skipped or when the try body throws. Subclasses supply compute.
 */
package com.lanvilio.umspay.other;

import java.util.concurrent.Callable;

public abstract class CallableTask implements Runnable, Callable
{
	protected RequestContext listener;
    /**
     * Static, so the value is shared by every task. When it is false, call skips compute and
     * reports onFinish with no error.
     */
    public static boolean runInline = true;
    public boolean cancelled;
    public CallableTask(RequestContext listener)
    {
        this.listener = listener;
    }

    public abstract java.lang.Object compute();

    public Object call()
    {
        Object obj = null;
        try
        {
            if(listener != null)
            {
                listener.onStart(this);
            }
            if(runInline)
            {
                obj = compute();
            } else
            {
                listener.onFinish(this, runInline, cancelled, null);
            }
        }
        catch(Throwable throwable)
        {
            if(listener != null)
            {
                listener.onFinish(this, runInline, cancelled, throwable);
            }
            // A failure is reported through onFinish and then swallowed, so callers see only a
            // null result.
            return null;
        }
        // onSuccess sits outside the try, so an exception it throws reaches the caller, and run
        // prints it.
        if(listener != null && runInline)
        {
            listener.onSuccess(this, obj);
        }
        return obj;
    }

    public void run()
    {
        try
        {
            call();
        }
        catch(java.lang.Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
