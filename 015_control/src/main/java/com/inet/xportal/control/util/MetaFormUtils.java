/*
 * Reads named form templates as text through ResourceUtil, adding the ".frm" extension to each
 * name.
 */
package com.inet.xportal.control.util;

import com.inet.xportal.web.util.ResourceUtil;

public class MetaFormUtils {

    public static String loadScriptForm(String formName){
        return ResourceUtil.getResourceAsString(formName + ".frm");
    }

    public static String getCaptchaForm(){
        // Resolves to the resource "captcha-form.frm".
        return loadScriptForm("captcha-form");
    }
}
