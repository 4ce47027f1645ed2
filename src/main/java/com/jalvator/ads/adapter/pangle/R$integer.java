package com.jalvator.ads.adapter.pangle;

/**
 * Each field holds the ID of an integer resource, not the integer value itself. Reading the value
 * takes a resource lookup with this ID.
 */
public final class R$integer {
    private R$integer() {
    }

    public static final int abc_config_activityDefaultDur = 2131427328;

    public static final int abc_config_activityShortDur = 2131427329;

    public static final int cancel_button_image_alpha = 2131427336;

    public static final int config_tooltipAnimTime = 2131427337;

    public static final int google_play_services_version = 2131427342;

    public static final int status_bar_notification_info_maxnum = 2131427357;

    /**
     * This ID names a resource that holds a maximum. The number 2131427358 is only the key, never
     * the maximum itself.
     */
    public static final int tt_video_progress_max = 2131427358;
}
