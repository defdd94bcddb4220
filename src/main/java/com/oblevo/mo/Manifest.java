/*
 * Defines one custom permission name as a string constant.
 */
package com.oblevo.mo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.oblevo.mo.permission.JPUSH_MESSAGE";
    }
}
