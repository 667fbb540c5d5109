package com.mivalio.utility;

/**
 * Look-and-feel settings of this build of the app.
 */
public final class UIManager {

    /** 1 forces the light theme, 2 the dark one; any other value keeps the system default. */
    private static final int APP_THEME = 1;
    /** 0 plain splash, 1 blurred background, 2 blurred background with the looping video. */
    private static final int SPLASH_BACKGROUND = 0;
    /** A white-label build ignores the server's device type and new user id and hides the search logo. */
    private static final boolean WHITE_LABEL = false;

    private UIManager() {
    }

    public static int getAppTheme() {
        return APP_THEME;
    }

    public static int getSplashBackground() {
        return SPLASH_BACKGROUND;
    }

    public static boolean isWhiteLabel() {
        return WHITE_LABEL;
    }
}
