package com.dradatro.framework.base;

/**
 * Callback hooks with empty defaults. T is the progress type and R the result type; override only
 * the hooks you need.
 */
public class BaseTaskHandler<T, R> {

    /**
     * 异步线程执行前
     */
    public void doPreExecute() {

    }

    /**
     * 异步线程过程中
     * @param v - 进度值
     */
    public void doProgressUpdate(T... v) {

    }

    /**
     * 异步线程执行后
     * @param result - 结果值
     */
    public void doPostExecute(R result) {

    }

    /**
     * 异步线程取消
     */
    public void doCancel() {

    }

}
