package com.pelrivik.android.language;

public final class R$bool {
    private R$bool() {
    }

    
    /**
     * 2131034112 is 0x7F050000, the lowest ID of this type.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int mtrl_btn_textappearance_all_caps = 2131034117;
}
