// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes.
package com.bytedance.sdk.openadsdk.api.init;

/**
 * Init settings. Only the app id matters to the stand-in; the icon, view and process options
 * and the user data concern the real SDK's own screens and reports.
 */
public final class PAGConfig {

    private final String appId;

    private PAGConfig(String appId) {
        this.appId = appId;
    }

    String getAppId() {
        return appId;
    }

    public static final class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appIcon(int iconId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder setUserData(String userData) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
