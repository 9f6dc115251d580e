package com.amazon.device.iap.internal.util;

/*
 * Stands in for the string check of Amazon's in-app purchasing SDK (no registry serves it).
 */
public class d {

    /** True when s is null or blank. */
    public static boolean a(String s) {
        return s == null || s.trim().isEmpty();
    }
}
