/*
 * Declares a deprecated class with no members and suppresses the NewApi lint check.
 */
package com.ralmeto.tosguide.receiver;

import android.annotation.SuppressLint;

@Deprecated
@SuppressLint("NewApi")
public class AppReceiver  {

}
