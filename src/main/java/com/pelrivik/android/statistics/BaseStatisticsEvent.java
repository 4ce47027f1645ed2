/*
 * Common abstract parent for this app's statistics events; it adds nothing to BaseEvent.
 */
package com.pelrivik.android.statistics;

import com.syvitia.libs.statistics.BaseEvent;

public abstract class BaseStatisticsEvent extends BaseEvent {
}
