package com.jalvator.ads.optBean.net;

import androidx.annotation.Keep;

/**
 * Request body of ApiNewService.init (POST /admediation/init/mock). The service is not wired up, so
 * nothing fills it.
 */
@Keep
public class AdConfigReq {
}
