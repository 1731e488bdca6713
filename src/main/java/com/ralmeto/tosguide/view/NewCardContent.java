/*
 * Declares a deprecated class in the view package with no members.
 */
package com.ralmeto.tosguide.view;

@Deprecated
public class NewCardContent {}
