package com.amazon.android.framework.exception;

/*
 * Stands in for the exception of Amazon's app store framework (no registry serves it) that a
 * command's result handler may throw.
 */
public class KiwiException extends Exception {
}
