package com.inet.xportal.calbuilder.model;

public class AlertScheduler {
}
