/*
 * Empty class with no fields or methods, so it holds no behavior.
 */
package com.dorlebex.lib.event_loger;

public class GoogleAnalyticsTracker {
}
