/*
 * The two answers that PPLoginApi.checkEmailDuplicate parses from the server: AVAILABLE or
 * DUPLICATED.
 */
package com.brareno.member.api.model;

public enum MemberAttirbuteDupCheckResult {
    AVAILABLE, DUPLICATED
}
