/*
 * Receives one request's outcome on the main thread, through exactly one of its two methods.
 */
package com.u8.control;

public interface RequestCallback {
    void onSuccess(String content);

    void onFail(String error);
}
