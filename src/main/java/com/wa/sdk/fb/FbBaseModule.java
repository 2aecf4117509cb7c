package com.wa.sdk.fb;

/**
 * Base of the Facebook modules (invite rewards, game requests).
 */
public abstract class FbBaseModule {
}
