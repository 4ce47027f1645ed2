package com.cylerix.android.keepclean.command;

/**
 * Desc: 重启应用
 */
public class RestartAppCommand {
}
