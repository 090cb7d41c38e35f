/*
 * Shared string constants for the calendar module: role names, the report template prefix, the
 * module and application name, event and notification keys, view modes and a conference group
 * name.
 */
package com.inet.xportal.calbuilder;

/**
 * <p>
 * 功能描述：内部常量
 * </p>
 *
 */
public interface BuilderConstant {
    String CALENDAR_REVIEWER = "$calendar_reviewer";
    String CALENDAR_VIEWER = "$calendar_viewer";

    /**
     * CaltmplReportBO stores and looks up report templates under this application value.
     */
    String TEMPLATE_PREFIX = "CALENDAR-REPORT";

    String CALBUILDER_MODULE = "xschedule";
    /** 向网关转发事件 */
    String CALBUILDER_ELEMENT_REDIRECT = "CALBUILDER_ELEMENT_REDIRECT";
    /** 网关下载事件 */
    String CALBUILDER_ELEMENT_LOAD = "CALBUILDER_ELEMENT_LOAD";
    /** 应用名 */
    String CALBUILDER_APPLICATION = "xschedule";
    /** 会议通知 */
    String CALBUILDER_INVITATION = "CALBUILDER-INVITATION-NOTIFY";
    /** 会议取消 */
    String CALBUILDER_CANCELED = "CALBUILDER-CANCELED-NOTIFY";
    /** 单项视图模式 */
    String CALELEMENT_ITEMVIEW = "CALELEMENT_ITEMVIEW";
    /** 周视图模式 */
    String CALELEMENT_WEEKVIEW = "CALELEMENT_WEEKVIEW";

    /** 通用组会议 */
    String CALELEMENT_CONFERENCE = "CONFERENCE-GROUP";
}
