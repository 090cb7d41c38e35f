package com.inet.xportal.calbuilder.data;

public class SpecialDTO {
}
