package com.inet.workflow.web.data;

/**
 * The state of a workflow task; Completed and Rejected are final.
 */
public enum TaskState {
    Open,
    Completed,
    Rejected
}
