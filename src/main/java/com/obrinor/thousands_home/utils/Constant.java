/*
 * Holds one shared public constant, the application ID string.
 */
package com.obrinor.thousands_home.utils;

public class Constant {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
