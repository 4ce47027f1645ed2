package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: the revenue
 * of one paid event, in micros of the currency.
 */
public class AdValue {

    public static final int PRECISION_UNKNOWN = PrecisionType.UNKNOWN;
    public static final int PRECISION_ESTIMATED = PrecisionType.ESTIMATED;
    public static final int PRECISION_PUBLISHER_PROVIDED = PrecisionType.PUBLISHER_PROVIDED;
    public static final int PRECISION_PRECISE = PrecisionType.PRECISE;

    public @interface PrecisionType {
        int UNKNOWN = 0;
        int ESTIMATED = 1;
        int PUBLISHER_PROVIDED = 2;
        int PRECISE = 3;
    }

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    private AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    /**
     * An estimated value between 500 and 4999 micros of USD (an eCPM of $0.50 to $5), fixed per ad
     * unit so the same unit always earns the same.
     */
    static AdValue forAdUnit(String adUnitId) {
        return new AdValue(PRECISION_ESTIMATED, "USD", 500 + (adUnitId.hashCode() & 0x7fffffff) % 4500);
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
