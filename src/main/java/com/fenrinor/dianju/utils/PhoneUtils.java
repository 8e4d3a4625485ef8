package com.fenrinor.dianju.utils;

public class PhoneUtils {
    /** An 11-digit mainland mobile number. */
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
