/*
 * Serves a picture held in memory as an inline stream: a caller sets the content bytes, validate
 * marks the response inline, and execute wraps those bytes in a stream after the parent's execute
 * has run.
 */
package com.inet.xportal.web.action;

import com.inet.xportal.web.model.BaseStreamModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General picture display action.
 *
 */
public class PictureStreamAction extends AbstractStreamAction {

  private static final Logger logger           = LoggerFactory.getLogger(PictureStreamAction.class);

  private static final long   serialVersionUID = -6878523415196345522L;

  private byte[]              content;

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  @Override
  public String execute() throws Exception {
    super.execute();
    logger.debug("Create image for view");
    // Content must be set before this call, because the stream reads the array as it stands and
    // does not copy it.
    inputStream = new ByteArrayInputStream(getContent());
    return "success";
  }

  @Override
  protected void makeupContent(BaseStreamModel streamModel) throws IOException {
    // nothing
  }

  @Override
  public void validate() {
    super.validate();
    setContentDispostion("inline");
    setServiceExecution(true);
  }
}
