/*
 * Turns every broadcast it receives into an AlarmCommand posted on RxBus, ignoring the context and
 * intent.
 */
package com.cylerix.android.keepclean.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cylerix.android.keepclean.command.AlarmCommand
import com.pelrivik.android.base.RxBus

class AlarmUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        RxBus.getInstance().post(AlarmCommand())
    }
}
