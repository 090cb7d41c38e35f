package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.AuthenticationService: the credential checks; here HTTP Basic, through the resource's authenticate (HttpManager). */
public class AuthenticationService {
}
