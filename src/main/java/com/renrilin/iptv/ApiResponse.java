/*
 * Carries the message string of a server reply, read through one getter.
 */
package com.renrilin.iptv;

public class ApiResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
