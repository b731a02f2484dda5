/*
 * Selects the format that PPValidatorUtil.isValidMemberAttrFormat checks a value against.
 */
package com.brareno.member.api.model;

public enum MemberAttribute {
    EMAIL, PASSWORD
}
