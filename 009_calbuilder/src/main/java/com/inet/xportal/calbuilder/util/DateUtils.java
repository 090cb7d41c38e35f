package com.inet.xportal.calbuilder.util;

public class DateUtils {
}
