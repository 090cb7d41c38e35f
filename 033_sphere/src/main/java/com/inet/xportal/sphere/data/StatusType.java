/*
 * Site lifecycle states; the publish cache counts sites stored with PUBLISHED's name.
 */
package com.inet.xportal.sphere.data;

public enum StatusType {

  DESIGN, PUBLISHED, UNPUBLISHED;
}
