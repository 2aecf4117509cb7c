package com.wa.sdk.hup.model;

/**
 * What a hot-update check found.
 */
public class WAUpdateInfo {
}
