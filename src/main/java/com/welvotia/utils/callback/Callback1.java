/*
 * A one-method callback that hands a single value of type T back to the caller.
 */
package com.welvotia.utils.callback;

public interface Callback1<T> {
    void onCallBack(T t);
}
