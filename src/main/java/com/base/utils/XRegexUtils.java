/*
 * Validates trimmed email text against one precompiled pattern, and null input returns false.
 */
package com.base.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class XRegexUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
