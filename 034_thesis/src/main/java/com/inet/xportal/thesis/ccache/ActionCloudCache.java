package com.inet.xportal.thesis.ccache;

public class ActionCloudCache {
}
