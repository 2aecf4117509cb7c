package com.wa.sdk.common;

/**
 * An activity advertising page a common component may hand back.
 */
public class WAActivityAdPage {
}
