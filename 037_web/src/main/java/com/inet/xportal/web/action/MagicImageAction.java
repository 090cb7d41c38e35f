package com.inet.xportal.web.action;

/**
 * Define a request which creates a picture.
 *
 */
public abstract class MagicImageAction extends AbstractStreamAction {

  private static final long serialVersionUID = 9178866358971611722L;

  @Override
  public void validate() {
    super.validate();
    // Set after the inherited validation so the image is shown inline.
    setContentDispostion("inline");
  }
}
