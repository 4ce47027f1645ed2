/*
 * Reports the trash recovery count as a property event, with the number as a string under the
 * "data_trash_recover_num" key, sent through IGGAgent's default event path.
 */
package com.cylerix.android.keepclean.util;

import com.cylerix.android.keepclean.statistics.event.PropertyEvent;
import com.syvitia.libs.statistics.IGGAgent;

public class PropertyUtil {
    public static void reportTrashRecoverNum(int num) {
        String key = "data_trash_recover_num";
        PropertyEvent event = new PropertyEvent(key, String.valueOf(num));
        IGGAgent.getInstance().onEventDefault(event);
    }
}
