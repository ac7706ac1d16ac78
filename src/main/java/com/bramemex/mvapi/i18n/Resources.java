/*
 * Looks up localized message text by key in the com.bramemex.mvapi.i18n.Resources bundle, which is
 * loaded once when the class initializes; an unknown key makes getString throw
 * MissingResourceException.
 */
package com.bramemex.mvapi.i18n;

import java.util.ResourceBundle;

public class Resources {
    
    public static String getText(String strKey) {
        return RESOURCES.getString(strKey);
    }
    
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.bramemex.mvapi.i18n.Resources");

}
