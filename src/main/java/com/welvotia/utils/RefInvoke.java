/*
 * Reports whether Class.forName can load a class by name; a class that is found is also
 * initialized.
 */
package com.welvotia.utils;

public class RefInvoke {

    /**
     * 判断类是否存在
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
