/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.evdavex.MTBook1ForC;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evdavex.MTBook1ForC.permission.JPUSH_MESSAGE";
    }
}
