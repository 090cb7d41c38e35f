package com.inet.edxml.header;

/**
 * Other information of a document: the codes of the documents it refers to and of those it
 * replies for, each list separated by ";".
 */
public class OtherInfo {

    private String referenceCodes;
    private String replyFors;

    public String getReferenceCodes() {
        return referenceCodes;
    }

    public void setReferenceCodes(String referenceCodes) {
        this.referenceCodes = referenceCodes;
    }

    public String getReplyFors() {
        return replyFors;
    }

    public void setReplyFors(String replyFors) {
        this.replyFors = replyFors;
    }
}
