package com.inet.xportal.calendar.utils;

public class CDateTimeUtil {
}
