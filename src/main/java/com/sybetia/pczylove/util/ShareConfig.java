/*
 * Shared string constants used as keys: a database-initialised flag, a push registration id, and
 * four account binding states.
 */
package com.sybetia.pczylove.util;

public class ShareConfig {
    public final static String DB_IS_INIT = "DB_IS_INIT";
    public final static String JPUSH_REG_ID = "JPUSH_REG_ID";

    //绑定状态
    public final static String WX_BIND = "WX_BIND";
    public final static String QQ_BIND = "QQ_BIND";
    public final static String SINA_BIND = "SINA_BIND";
    public final static String TEL_BIND = "TEL_BIND";
}
