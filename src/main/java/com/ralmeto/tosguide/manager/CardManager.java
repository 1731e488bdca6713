/*
 * Declares a class in the manager package with no members.
 */
package com.ralmeto.tosguide.manager;

public class CardManager {
}
