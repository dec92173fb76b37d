/*
 * Lists activity lifecycle stages a request subscription can be tied to.
 */
package com.cydarex.qkvideo.utils.network;

/**
 * activity生命周期事件
 *
 */

public enum ActivityLifeCycleEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
