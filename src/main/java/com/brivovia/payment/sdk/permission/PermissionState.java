package com.brivovia.payment.sdk.permission;

/**
 * The outcome PermissionsResultAction dispatches for one permission.
 */
enum PermissionState {
    GRANTED,
    DENIED,
    FORBIDDEN
}
