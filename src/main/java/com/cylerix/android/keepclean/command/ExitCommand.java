package com.cylerix.android.keepclean.command;

//退出
public class ExitCommand {
}
