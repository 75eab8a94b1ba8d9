/*
 * Receives each request outcome: parsed data on Success, message text on Failed.
 */
package com.dk.qiao1.api;

public interface OnApiListener {
    void Success(String keyUrl, Object data);

    void Failed(String keyUrl, String msg);
}
