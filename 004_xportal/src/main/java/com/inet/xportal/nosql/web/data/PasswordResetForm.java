/*
 * Serializable form holding the username and email of a password reset request, with plain
 * accessors and no checks on either value.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;

/**
 * Form of a password reset request.
 */
public class PasswordResetForm implements Serializable {
    private static final long serialVersionUID = 1L;
    private String username;
    private String email;

    public String getUsername() {
        return username;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email ) {
        this.email = email;
    }
}
