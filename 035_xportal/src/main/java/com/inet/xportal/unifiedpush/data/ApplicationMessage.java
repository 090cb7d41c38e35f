package com.inet.xportal.unifiedpush.data;

import com.inet.xportal.unifiedpush.model.TodoMessage;
import com.inet.xportal.web.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Event telling the applications which todo tasks changed; action is a TodoActionType name.
 */
public class ApplicationMessage implements EventMessage {

    private static final long serialVersionUID = 1L;

    private String action;
    /**
     * Starts empty, so a message built without tasks reports an empty list, not null. setTasks
     * stores the caller's list reference, so later changes to that list show in the message.
     */
    private List<TodoMessage> tasks = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<TodoMessage> getTasks() {
        return tasks;
    }

    public void setTasks(List<TodoMessage> tasks) {
        this.tasks = tasks;
    }
}
