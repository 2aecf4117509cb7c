package com.wa.sdk;

/**
 * Activity analytics a common component may hand back.
 */
public class WAActivityAnalytics {
}
