package com.inet.xportal.calbuilder.model;

import com.inet.xportal.calendar.data.RecurDTO;

public class CalElement extends RecurDTO {
}
