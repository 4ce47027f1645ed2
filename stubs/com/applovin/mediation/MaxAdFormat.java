// Stand-in for AppLovin MAX's ad formats, not the real one: the formats the MAX banner adapter uses.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER,
    MREC
}
