/*
 * Scrubs a string of markup and script content: ESAPI first canonicalizes encoded input, NUL
 * characters are dropped, and Jsoup strips every HTML tag. Then each pattern in
 * XSSEventHandlers.xssPatterns is removed in order.
 */
package com.inet.xportal.web.waf;

import com.inet.xportal.web.XSSEventHandlers;

import java.util.regex.Pattern;

import org.apache.shiro.util.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.owasp.esapi.ESAPI;

public class ScriptXSSFilter
{
 public static String stripXSS(int flags, String value)
  {
    String scrubbedValue;
    // Null or empty input is returned unchanged.
    if (!StringUtils.hasLength(value))
    {
    	return value;
    }
    
    try
    {      
      scrubbedValue = ESAPI.encoder().canonicalize(value);
      scrubbedValue = scrubbedValue.replaceAll("\000", "");

      scrubbedValue = Jsoup.clean(scrubbedValue, Whitelist.none());
   
      for (Pattern scriptPattern : XSSEventHandlers.xssPatterns) {
        scrubbedValue = scriptPattern.matcher(scrubbedValue).replaceAll("");
      }
       
    }
    catch (Throwable e)
    {
      // Any failure while scrubbing yields an empty string rather than the input.
      scrubbedValue = "";
    }
    return scrubbedValue;
  }

}
