/*
 * Y and N flags, as passed to the SNS login requests.
 */
package com.brareno.network.api.model;

public enum YN {
    Y, N
}
