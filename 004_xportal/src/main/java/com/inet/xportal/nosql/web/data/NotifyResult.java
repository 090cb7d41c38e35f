package com.inet.xportal.nosql.web.data;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;

/**
 * The object definition for each result while notification being processed
 * done.
 */
public class NotifyResult {

    private final String message;
    private final String title;
    private final String errorMsg;


    /**
     * Construct object from an acknowledge message
     * 
     * @param msg
     *            AckMesssageImpl
     */
    public NotifyResult(AckMessageImpl msg) {
        this(msg, "");
    }


    /**
     * Construct object from an acknowledge message along with error message
     * 
     * @param msg
     *            AckMesssageImpl
     * @param errorMsg
     *            String
     */
    public NotifyResult(AckMessageImpl msg, String errorMsg) {
        this(NotifyUtils.getBodyMessage(msg), msg.getApplication(), errorMsg);
    }


    /**
     * Construct object with message only
     * 
     * @param message
     *            String
     */
    public NotifyResult(String message) {
        this(message, "");
    }


    /**
     * Construct object with message and error message
     * 
     * @param message
     *            String
     * @param errorMsg
     *            String
     */
    public NotifyResult(String message, String errorMsg) {
        this(message, "", errorMsg);
    }


    /**
     * Construct object with all params specified
     * 
     * @param message
     *            String
     * @param title
     *            String
     * @param errorMsg
     *            String
     */
    public NotifyResult(String message, String title, String errorMsg) {
        this.message = message;
        this.title = title;
        this.errorMsg = errorMsg;
    }


    /**
     * @return general message
     */
    public String getMessage() {
        return this.message;
    }


    /**
     * @return title for message
     */
    public String getTitle() {
        return this.title;
    }


    /**
     * @return error message generated while processing
     */
    public String getErrorMsg() {
        return this.errorMsg;
    }

}
