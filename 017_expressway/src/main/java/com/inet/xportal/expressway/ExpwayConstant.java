package com.inet.xportal.expressway;

/**
 * Shared key strings only. The values must match what other code sends or looks up, so changing a
 * value breaks that link even where the name stays the same.
 */
public interface ExpwayConstant
{
    /**
     * Const of parameters in request
     */
    String USER_PROFILE_PARAM = "profileID";

    /**
     * request param in form UI
     */
    String FORMUI_PARAM = "formUI";
    /**
     * ticket uuid
     */
    String REQUEST_TICKET_ID = "ticketID";

    /**
     * ticket serial no
     */
    String REQUEST_TICKET_SERIAL = "serialNo";

    /**
     * ticket created datetime
     */
    String REQUEST_TICKET_TIMECREATED = "ticketTimeCreated";
    /**
     * Further request parameter names. Lookups by these keys are case-sensitive.
     */
    String PROCEDURE_NAME = "procedureName";
    String PROCEDURE_ID = "procedureID";
    String INDUSTRY_CODE = "industryCode";

    /**
     * post office integration
     */
    String RESULT_FOR_POST_OFFICE = "isPostOffice";

    /**
     * Mailing citizen ticket receives additional files
     */
    String ADDITIONAL_FILES = "additionalFiles";

    /**
     * param to redirect page in formUI of posttouch
     */
    String FORM_REDIRECT_PARAM = "FORMUI_PAGE";

    /**
     * Email template for TicketMailer
     */
    String EMAIL_TEMPLATE_ADDITIONAL = "EXPWAY-TICKET-ADDITIONAL";
    /**
     * Each ticket event has its own template code, and all of them share the "EXPWAY-TICKET-"
     * prefix.
     */
    String EMAIL_TEMPLATE_CREATED = "EXPWAY-TICKET-CREATED";
    String EMAIL_TEMPLATE_PROGRESS = "EXPWAY-TICKET-PROGRESS";
    String EMAIL_TEMPLATE_REJECTED = "EXPWAY-TICKET-REJECTED";
    String EMAIL_TEMPLATE_COMPLETED = "EXPWAY-TICKET-COMPLETED";

    /**
     * Unified push message
     */
    String UNIFIED_PUSH_CODE = "EXPWAY-APPLICATION";

    String CITIZEN_DATA_SUBMIT = "CITIZEN-DATA-SUBMIT";

    String EXPWAY_FRAME_FACTORY = "EXPWAY-FRAME-FACTORY";

    String PLACE_SUBMIT = "placeSubmit";

    String EXPWAY_PLACE_SUBMIT = "EXPWAY-PLACE-SUBMIT";

    String SYSTEM_NOTIFY = "SYSTEM-NOTIFY";

    String REQUESTER_DATA_NAME = "formreqdata";

    String DATAMODE_NAME = "editmode";

    /**
     * Index of Ticket
     */
    String PATTERN_ZERO = "0000000000";

    int PATTERN_SIZE = 2;

}
