package com.inet.xportal.nosql.web.message;

import java.io.Serializable;

/**
 * AsyncRedirect Url Message
 *
 *
 */
public class RedirectPageMessage implements Serializable {

    private static final long serialVersionUID = -3442397800013816248L;

    private final String frompath;
    private final String webcontext;
    private final String topath;
    /**
     * With the two-argument constructor both target paths are empty strings rather than null.
     */
    private final String tompath;

    /**
     * constructor with empty topath and tompath
     *
     * @param frompath from path
     * @param webcontext web context
     */
    public RedirectPageMessage(String frompath, String webcontext) {
        // Because empty strings are passed, getTopath and getTompath return empty, not null, for
        // messages built this way.
        this(frompath, webcontext, "", "");
    }

    /**
     * constructor
     *
     * @param frompath from path
     * @param webcontext web context
     * @param topath to path
     * @param tompath to mobile path
     */
    public RedirectPageMessage(String frompath, String webcontext, String topath, String tompath) {
        this.frompath = frompath;
        this.webcontext = webcontext;
        this.topath = topath;
        this.tompath = tompath;
    }

    /**
     * @return the frompath
     */
    public String getFrompath() {
        return frompath;
    }

    /**
     * @return the webcontext
     */
    public String getWebcontext() {
        return webcontext;
    }

    /**
     * @return the topath
     */
    public String getTopath() {
        return topath;
    }

    /**
     * @return the tompath
     */
    public String getTompath() {
        return tompath;
    }

}
