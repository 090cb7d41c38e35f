package com.inet.xportal.thesis.model;

public class GeoTrack {
}
