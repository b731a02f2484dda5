/*
 * Checks a member field against its format: emails with Android's Patterns.EMAIL_ADDRESS and
 * passwords with PASSWORD.
 */
package com.brareno.member.util;

import android.util.Patterns;

import com.brareno.member.api.model.MemberAttribute;

import java.util.regex.Pattern;

public class PPValidatorUtil {
    // 8 to 16 characters without spaces, with at least one letter and one digit.
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])\\S{8,16}$");

    public static boolean isValidMemberAttrFormat(MemberAttribute attribute, String value) {
        switch (attribute) {
            case EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(value).matches();
            case PASSWORD:
                // For example, abc12345 matches, abcdefgh fails because it has no digit, and abc
                // 1234 fails on the space.
                return PASSWORD.matcher(value).matches();
            default:
                // A MemberAttribute constant with no case here is reported as invalid.
                return false;
        }
    }
}
