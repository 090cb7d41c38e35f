package com.inet.xportal.social;

/**
 * The SocialConstant defines various constants and parameters
 *
 */
public interface SocialConstant {
    /** Indicate the value of all people share status */
    String EVERYONE = "EVERYONE";
    /** Indicate the role of social application */
    String ROLE_SOCIAL = "$community";
    /** Indicate the prefix of social */
    String SOCIAL_PREFIX = "social";
    /** Indicate the redirect of social currently is social wall */
    String SOCIAL_REDIRECT_WALL = "SOCIAL_ACTIVITY_WALL";
    /** Indicate the redirect of social currently is social activity load */
    String SOCIAL_REDIRECT_LOAD = "SOCIAL_ACTIVITY_LOAD";
    /** Indicate the application name of social */
    String SOCIAL_APPLICATION = "iSocial";
    /** Indicate the invitation redirect*/
    String INVITATION_REDIRECT_LIST = "INVITATION_LIST";
    /** Indicate the default category */
    String DEFAULT_CATEGORY = "All friends";
    /** Indicate the binary key of notification activity */
    String SOCIAL_ACTIVITY_NOTIFICATION = "Activity";
    /** Indicate the binary key of invitation */
    String SOCIAL_MEMBER_INVITATION = "Invitation";

    /** Indicate the default user code to store into member list when social allowed All people operation */
    public static final String EVERYONE_MEMBER = "21081978";

    /** Indicate the default size of activity loader */
    public static final int ACTIVITY_SIZE = 5;

    /** Indicate the default size of comment loader */
    public static final int COMMENT_SIZE = 5;
}
