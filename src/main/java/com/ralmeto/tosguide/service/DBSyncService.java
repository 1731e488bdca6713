/*
 * Declares a class in the service package with no members.
 */
package com.ralmeto.tosguide.service;

public class DBSyncService {}
