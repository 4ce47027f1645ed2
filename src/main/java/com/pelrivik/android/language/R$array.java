package com.pelrivik.android.language;

public final class R$array {
    /**
     * 2130903042 is 0x7F030002; only the low bits differ per entry.
     */
    public static final int eu_member_states = 2130903042;
    public static final int share_app_list = 2130903043;
    public static final int share_media_list = 2130903044;

    private R$array() {
    }
}
