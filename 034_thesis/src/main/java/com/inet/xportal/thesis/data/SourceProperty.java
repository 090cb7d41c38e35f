package com.inet.xportal.thesis.data;

public class SourceProperty {
}
