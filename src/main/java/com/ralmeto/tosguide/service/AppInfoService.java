/*
 * Declares a class with no members and suppresses the NewApi lint check.
 */
package com.ralmeto.tosguide.service;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class AppInfoService {}
