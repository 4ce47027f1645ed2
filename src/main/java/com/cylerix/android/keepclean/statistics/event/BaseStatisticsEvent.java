/*
 * The shared abstract parent of the app's statistics events, adding nothing to BaseEvent.
 */
package com.cylerix.android.keepclean.statistics.event;

import com.syvitia.libs.statistics.BaseEvent;

public abstract class BaseStatisticsEvent extends BaseEvent{

}
