/*
 * Holds two public static string names, one for a floor CPM and one for ad data info.
 */
package com.jalvator.ads.ad;

public class AdShowArg {

    /*** Internal key args ***/
    public static String cpmForFloorKey = "arg_cpm_for_floor";
    public static String adDataInfoKey = "arg_ad_data_info";
}
