/*
 * Carries a member's username, full name, role and profile ID. Identity rests on username alone:
 * equals and hashCode both use only it, so members behave as set entries or map keys by username.
 * The constructors chain, each adding one field to the previous one.
 */
package com.inet.xportal.nosql.web.data;

/**
 * A member, identified by the username.
 */
public class MemberDTO {

    private String username;
    private String fullname;
    private String role;
    private String profileID;

    public MemberDTO() {
    }

    public MemberDTO( String username ) {
        this.username = username;
    }

    /**
     * Chains to the one-argument constructor, then sets fullname; role and profileID stay null.
     */
    public MemberDTO( String username, String fullname ) {
        this( username );
        this.fullname = fullname;
    }

    public MemberDTO( String username, String fullname, String role ) {
        this( username, fullname );
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname( String fullname ) {
        this.fullname = fullname;
    }

    public String getRole() {
        return role;
    }

    public void setRole( String role ) {
        this.role = role;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID( String profileID ) {
        this.profileID = profileID;
    }

    /**
     * Members are equal by username.
     */
    @Override
    public boolean equals( Object obj ) {
        // A null username equals only another null username; fullname, role and profileID never
        // count, so MemberDTO("u1","A") equals MemberDTO("u1","B").
        return obj instanceof MemberDTO && ( username == null ? ( (MemberDTO)obj ).username == null
            : username.equals( ( (MemberDTO)obj ).username ) );
    }

    @Override
    public int hashCode() {
        // A null username hashes to 0, matching equals. Changing the username of a member already
        // in a hash set or map leaves it in the wrong bucket.
        return username == null ? 0 : username.hashCode();
    }

}
