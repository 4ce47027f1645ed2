/*
 * Schema upgrade SQL, one row per version step, read by DataBaseHelper.onUpgrade.
 */
package com.syvitia.libs.statistics.cache.db;

//下一次升级追加一行  {},即可
public class UpdateDb {

    public static final String[][] upgradeScripts = {
            //升级一
            {},
    };
}
