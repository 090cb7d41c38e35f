package com.inet.xportal.protocol.signature;

import com.inet.xportal.web.context.WebContext;

public interface Constants
{


    /**
     * These are compile-time constants inlined into users, so changing one needs those classes
     * recompiled.
     */
    boolean DEBUG = true;
    int CODE_SUCCESS = 0;
    String KEY_DATA = "KEY_DATA";
    /**
     * Read once when the interface is first initialized, so WebContext.INSTANCE must be ready by
     * then.
     */
    String TMP_SYS_PATH = WebContext.INSTANCE.tmpSystemPath();

    /**
     * Format date time common
     */
    String FOMATE_TIME_COMMON = "dd/MM/yyyy HH:mm:ss";

    /**
     * Duration time event animation
     */
    int DURATION_ANIMATION = 400;

    /**
     * Height of snapshot
     */
    int HEIGHT_THUMBMAIL = 384;

    /**
     * Width of snapshot
     */
    int WIDITH_THUMBMAIL = 512;

    /**
     * Number of files, folders that are loaded after scrolling down
     */
    int COUNT_OF_PAGE_DEFAULT_LOAD_GALLARY = 25;
}
