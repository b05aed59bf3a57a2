/*
 * Holds analytics event names as string constants; the fields are static but not final, so any
 * code can reassign them.
 */
package com.zalretec.swxeep.model;

public class EventsNames {
    public static String GET_CREDIT_CLIKCED = "get_credit_clicked";
    public static String SHARE_CLIKCED = "share_clicked";
    public static String RATE_CLIKCED = "rate_clicked";
    public static String PROJECT_INFO_CLIKCED = "project_info_clicked";
    public static String MORE_INFO_CLIKCED = "more_info_clicked";
}
