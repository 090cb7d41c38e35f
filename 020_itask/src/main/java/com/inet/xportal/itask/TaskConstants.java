/*
 * Holds the module's shared keys as constants on an interface: request parameter names, data-mode
 * names, history and field markers, workflow screen names and process parameter names, plus one
 * integer. Classes can reference them without an instance. The "SYSTEM" value of
 * DEFAULT_PLUGIN_NAME is the same literal that PluginService uses as its default plugin.
 */
package com.inet.xportal.itask;

public interface TaskConstants {

    public static final String  REQUESTER_DATA_NAME = "formreqdata";

    public static final String  DATAMODE_NAME = "editmode";

    /**
     * This plugin allows to choose services in workflow
     */
    public static final String  DEFAULT_PLUGIN_NAME = "SYSTEM";

    /**
     * Parameter of task process
     */
    public static final String  TASK_PROCESS_ACTOR = "taskprocessactor";

    /**
     * The code of additional package
     */
    public static final String  ADDITIONAL_PARAM = "additionalID";

    /**
     * For smart step execution 
     */
    public static final String  APPOINTMENT_PARAM = "appointment";

    /**
     * For smart step execution. The late expired time of step.
     */
    public static final String  EXPIREDTIME_PARAM = "expiredTime";

    /**
     * The constant is named for total time, but the key it holds is the plain string "hour", so
     * lookups must use that exact text.
     */
    public static final String  TOTALTIME_PARAM = "hour";

    public static final String  WORKFLOW_SERVICE_FORWARD = "WorkflowNodeScreen";

    public static final String  WORKFLOW_PROCESS_ATTRIBURE = "screen";

    /**
     * This is the only numeric member; every other constant here is a string key.
     */
    public static final int     TASK_LATED_INADVANCE       = 24;

    public static final String  HISTORY_MEMBER_SUPPORTED = "member";

    public static final String HISTORY_EXCLUSIVE_SUPPORTED = "exclusive";

    public static final String  REMOVED_FIELD_SUPPORTED        = "_removed";

    public static final String  SCANNER_FIELD_SUPPORTED       = "_scanner";

    /**
     * The PROCESS_* keys below give the parameter names for application, site, element, form and
     * company name.
     */
    public static final String PROCESS_APPLICATION_PARAMETER = "application";

    public static final String PROCESS_SITE_PARAMETER = "site";

    public static final String PROCESS_ELEMENT_PARAMETER = "element";

    public static final String PROCESS_FORM_PARAMETER = "form";

    public static final String PROCESS_COMPANYNAME_PARAMETER = "companyName";
}
