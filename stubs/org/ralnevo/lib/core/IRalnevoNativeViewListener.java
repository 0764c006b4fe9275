package org.ralnevo.lib.core;

/** Stand-in for the host framework's hold on a view it places by id. */
public interface IRalnevoNativeViewListener {
  float getWidth();
  float getHeight();
  void setVisible(boolean show);
  void refresh();
  void setAlpha(float alpha);
  void setFrame(float x, float y, float width, float height);
}
