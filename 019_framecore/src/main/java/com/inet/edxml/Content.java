package com.inet.edxml;

import java.io.File;

/**
 * The built ed.xml document: the file the builder wrote.
 */
public class Content {

    private File content;

    public File getContent() {
        return content;
    }

    public void setContent(File content) {
        this.content = content;
    }
}
