/*
 * One paid-impression revenue event, fixed at construction apart from scaledValue, which only its
 * setter changes and which defaults to 0. getRevenueDecimal divides paidValue by 1000, and
 * getRevenue rounds that result to a chosen number of decimals, logging and returning 0 on
 * failure.
 */
package com.jalvator.ads.ad.model;

import com.jalvator.ads.admanager.log.AdLog;

import java.math.BigDecimal;

public class AdPaid {
    private int scaledValue;
    private String adSource = "";
    private int adFormat;
    private String currency;
    private double paidValue;
    private int precision = 0;

    public AdPaid(double revenue, String currencyCode, int precision, String adSource, int adFormat) {
        this.paidValue = revenue;
        this.currency = currencyCode;
        this.precision = precision;
        this.adSource = adSource;
        this.adFormat = adFormat;
    }

    public String getAdSource() {
        return this.adSource;
    }

    public int getAdFormat() {
        return this.adFormat;
    }

    public BigDecimal getRevenueDecimal() {
        // The literal 4 is the legacy int code for ROUND_HALF_UP, kept to scale 9. new
        // BigDecimal(double) keeps the double's exact binary value; e.g. 1.5 becomes 0.0015.
        return new BigDecimal(getPaidValue()).divide(new BigDecimal(1000), 9, 4);
    }

    public int getScaledValue() {
        return scaledValue;
    }

    public String getCurrency() {
        return this.currency;
    }

    public double getPaidValue() {
        return this.paidValue;
    }

    public int getPrecision() {
        return this.precision;
    }

    @Override
    public String toString() {
        return "AdPaid{paid_value=" + this.paidValue + ", currency='" + this.currency + '\'' + ", precision=" + this.precision + '}';
    }


    public double getRevenue(int decimalPoint) {
        try {
            // A NaN or infinite paidValue makes new BigDecimal throw NumberFormatException, which
            // lands in the catch and yields 0. Example: paidValue 1234.5 with decimalPoint 2 gives
            // 1.2345, rounded to 1.23.
            return getRevenueDecimal().setScale(decimalPoint, 4).doubleValue();
        } catch (Exception e) {
            AdLog.e("taiji Instance getRevenue Error: " + e.getMessage());
            return 0;
        }

    }

    public void setScaledValue(int scaledValue){
        this.scaledValue = scaledValue;
    }

}
