/*
 * Empty type with no state; only its class tells it apart.
 */
package com.cylerix.android.keepclean.command;

public class RecentappsCommand {
}
