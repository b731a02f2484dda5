/*
 * HTTP methods for API requests; POST is the only one.
 */
package com.brareno.network.model;

public enum HttpMethod {
    POST
}
