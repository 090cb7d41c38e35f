/*
 * Enumerates six fixed element kinds, from text and image to sound.
 */
package com.inet.xportal.data;

public enum ElementType {
    TEXT, IMAGE, AVI, FLASH, MOVIE, SOUND;
}
