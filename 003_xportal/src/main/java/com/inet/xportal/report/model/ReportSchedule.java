/*
 * Defines an empty model class in the report model package, with no state or behavior.
 */
package com.inet.xportal.report.model;

public class ReportSchedule {
  
}
