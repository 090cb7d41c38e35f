package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.Auth: HTTP Basic credentials. */
public class Auth {

    private final String user;

    private final String password;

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

    @Override
    public String toString() {
        return "Auth " + user;
    }
}
