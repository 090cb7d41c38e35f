package com.inet.xportal.thesis.biolap.data;

public class FilterValue {
}
