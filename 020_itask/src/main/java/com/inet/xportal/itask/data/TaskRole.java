package com.inet.xportal.itask.data;

/**
 * The role a user has in a task of the graph (by task name). One user has one role per task:
 * two TaskRoles are equal when username and task name match.
 */
public class TaskRole {

    private String username;
    private String taskName;
    private String role;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskRole)) {
            return false;
        }
        TaskRole other = (TaskRole) obj;
        return same(username, other.username) && same(taskName, other.taskName);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (username == null ? 0 : username.hashCode()) * 31 + (taskName == null ? 0 : taskName.hashCode());
    }
}
