/*
 * Declares a class in the gcm package with no members.
 */
package com.ralmeto.tosguide.gcm;

public class GcmBroadcastReceiver {}
