/*
 * Generic callback that delivers a source object together with its parameters.
 */
package com.ixvotec.connector.base;

public interface Callback2<T, P> {

    void onCallBack(T source, P params);
}
