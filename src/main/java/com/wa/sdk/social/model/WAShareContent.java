package com.wa.sdk.social.model;

/**
 * What a game asks to share.
 */
public class WAShareContent {
}
