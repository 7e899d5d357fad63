/*
 * Holds the custom permission name string used for JPush messaging.
 */
package com.obrinor.thousands_home;

/**
 * 定义极光推送使用的自定义权限名
 */
public final class Manifest {
    public static final class permission {

        public static final String JPUSH_MESSAGE="com.obrinor.thousands_home" +
                ".permission.JPUSH_MESSAGE";
    }
}
