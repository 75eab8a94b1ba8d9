/*
 * Chooses which request path HttpRestClient.api takes for an AbsApi.
 */
package com.dk.qiao1.api;

public enum HttpType {
    GET,
    POST
}
