package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.Auth: HTTP Basic credentials and the tag the resource's authenticate gave. */
public class Auth {

    private final String user;

    private final String password;

    private Object tag;

    public Auth(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Auth " + user;
    }
}
