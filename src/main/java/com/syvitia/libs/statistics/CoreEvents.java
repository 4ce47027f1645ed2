/*
 * Shortcuts that report core-function use, ad lifecycle stages, push display and clicks, and
 * notification-bar clicks. Each method calls reportSubEvent on the default IGGAgent with a
 * constant event name, the caller's string as the sub-event, an optional extra parameter (null in
 * the short forms) and the shared enabled flag as the last argument.
 */
package com.syvitia.libs.statistics;

public class CoreEvents {

    /**
     * Static and mutable, and read on every call, so changing it changes the flag passed by all
     * later reports from this class, the Ad constants included.
     */
    public static boolean enabled = true;

    /**
     * Reports use of a core function.
     */
    public static void reportCoreFunction(String execType){
        IGGAgent.getDefaultInstance().reportSubEvent("Core_Function_Use_SuxD", execType, null, enabled);
    }

    /**
     * Each ad kind holds three event names, one per stage: should-show, show and click. The
     * methods below pick the name for their stage and send the ad source as the sub-event.
     */
    public enum Ad{
        InterstitialAd("Sum_InterstitialAd_ShouldShow_CXYTw",
                "Sum_InterstitialAd_Show_YksxM",
                "Sum_InterstitialAd_Click_CoDea"),
        NativeAd("Sum_NativeAd_ShouldShow_CXYTw",
                "Sum_NativeAd_Show_YksxM",
                "Sum_NativeAd_Click_CoDea"),
        RewardedAd("Sum_RewardedAd_ShouldShow_CXYTw",
                "Sum_RewardedAd_Show_YksxM",
                "Sum_RewardedAd_Click_CoDea"),
        OpenAd("Sum_OpenAd_ShouldShow_CXYTw",
                "Sum_OpenAd_Show_YksxM",
                "Sum_OpenAd_Click_CoDea"),
        BannerAd("Sum_BannerAd_ShouldShow_CXYTw",
                "Sum_BannerAd_Show_YksxM",
                "Sum_BannerAd_Click_CoDea"),
        MidrectangleAd("Sum_MidrectangleAd_ShouldShow_CXYTw",
                "Sum_MidrectangleAd_Show_YksxM",
                "Sum_MidrectangleAd_Click_CoDea"),
        CompoundAd("Sum_CompoundAd_ShouldShow_CXYTw",
                "Sum_CompoundAd_Show_YksxM",
                "Sum_CompoundAd_Click_CoDea"),
        IntersRewardedAd("Sum_IntersRewardedAd_ShouldShow_CXYTw",
                "Sum_IntersRewardedAd_Show_YksxM",
                "Sum_IntersRewardedAd_Click_CoDea");
        private final String shouldShow;
        private final String show;
        private final String click;
        Ad(String shouldShow, String show, String click){
            this.shouldShow = shouldShow;
            this.show = show;
            this.click = click;
        }

        /**
         * The one-argument forms pass null as the extra parameter; the two-argument forms below
         * send the caller's param in that slot instead.
         */
        public void click(String adSource){
            IGGAgent.getDefaultInstance().reportSubEvent(click, adSource, null, enabled);
        }

        public void shouldShow(String adSource){
            IGGAgent.getDefaultInstance().reportSubEvent(shouldShow, adSource, null, enabled);
        }

        public void show(String adSource){
            IGGAgent.getDefaultInstance().reportSubEvent(show, adSource, null, enabled);
        }


        public void click(String adSource, String param){
            IGGAgent.getDefaultInstance().reportSubEvent(click, adSource, param, enabled);
        }
        public void shouldShow(String adSource, String param){
            IGGAgent.getDefaultInstance().reportSubEvent(shouldShow, adSource, param, enabled);
        }
        public void show(String adSource, String param){
            IGGAgent.getDefaultInstance().reportSubEvent(show, adSource, param, enabled);
        }
    }

    /**
     * The push and notification-bar reports take the caller's value as the sub-event and always
     * send null as the extra parameter.
     */
    public static void reportPushShow(String param){
        IGGAgent.getDefaultInstance().reportSubEvent("Sum_Push_Show_PNNkY", param, null, enabled);
    }

    public static void reportPushClick(String param){
        IGGAgent.getDefaultInstance().reportSubEvent("Sum_Push_Click_PNNkY", param, null, enabled);
    }

    public static void reportNotificationBarClick(String param){
        IGGAgent.getDefaultInstance().reportSubEvent("Sum_NotificationBar_Click_PNNkY", param, null, enabled);
    }
}
