package com.jalvator.ads.optBean.net;

import androidx.annotation.Keep;

/**
 * Reply type of ApiNewService.init. The service is not wired up, so nothing reads it.
 */
@Keep
public class AdConfigRsp {
}
