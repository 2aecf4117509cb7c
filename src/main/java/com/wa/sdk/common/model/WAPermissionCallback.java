/*
 * Gets the requested permissions with their granted flags, or a cancellation.
 */
package com.wa.sdk.common.model;

public interface WAPermissionCallback {

    void onRequestPermissionResult(String[] permissions, boolean[] granted);

    void onCancel();
}
