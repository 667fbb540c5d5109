/*
 * Fixed hex colour strings for the chat screens, with several entries defined as copies of others.
 */
package com.mivalio.appdata;

public interface HippoColorConfigStrings {

    public static final String HIPPO_THEME_COLOR_PRIMARY = "#025EB8";
    /**
     * These reuse the primary theme colour, so changing HIPPO_THEME_COLOR_PRIMARY also recolours
     * the secondary theme colour, the action-bar background, the read marker and the background of
     * incoming messages.
     */
    public static final String HIPPO_THEME_COLOR_SECONDARY = HIPPO_THEME_COLOR_PRIMARY;
    public static final String HIPPO_TEXT_COLOR_PRIMARY = "#000000";
    public static final String HIPPO_ACTION_BAR_TEXT = "#ffffff";
    public static final String HIPPO_ACTION_BAR_BG = HIPPO_THEME_COLOR_PRIMARY;
    public static final String HIPPO_MESSAGE_READ = HIPPO_THEME_COLOR_SECONDARY;

    public static final String HIPPO_CHAT_BG = "#ffffff";
    public static final String HIPPO_CHAT_DATE_TEXT = "#7c7c7c";

    public static final String HIPPO_BG_MESSAGE_YOU = "#ffffff";
    public static final String HIPPO_BG_MESSAGE_FROM = HIPPO_THEME_COLOR_SECONDARY;

    public static final String HIPPO_PRIMARY_TEXT_MSG_FROM = "#ffffff";
    public static final String HIPPO_PRIMARY_TEXT_MSG_YOU = "#000000";


    /**
     * Secondary text in incoming messages takes the same white as their primary text.
     */
    public static final String HIPPO_SECONDARY_TEXT_MSG_FROM = HIPPO_PRIMARY_TEXT_MSG_FROM;
    public static final String HIPPO_SECONDARY_TEXT_MSG_YOU = "#8e8e8e";

    public static final String HIPPO_TYPE_MESSAGE_BG = "#ffffff";
    public static final String HIPPO_TYPE_MESSAGE_TEXT = "#2c2333";
    public static final String HIPPO_TYPE_MESSAGE_HINT = "#c7c7c7";

    public static final String HIPPO_CHANNEL_BG = "#ffffff";
    public static final String HIPPO_CHANNEL_DATE_TEXT = "#c7c7c7";

    public static final String HIPPO_BORDER_COLOR = "#c7c7c7";


}
