package org.ralnevo.lib.core;

/** Stand-in for the host framework's size of a native view: height first, then width. */
public class Size {

  private final float height;
  private final float width;

  public Size(float height, float width) {
    this.height = height;
    this.width = width;
  }

  public float getWidth() { return width; }
  public float getHeight() { return height; }
}
