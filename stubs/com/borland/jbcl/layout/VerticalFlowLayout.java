// Stand-in for the JBuilder layout of the same name, which no package registry serves.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks a container's visible components top to bottom at their preferred sizes.
 */
public class VerticalFlowLayout implements LayoutManager {

  private static final int GAP = 5;

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    Dimension size = new Dimension(0, GAP);
    for (Component comp : parent.getComponents()) {
      if (comp.isVisible()) {
        Dimension pref = comp.getPreferredSize();
        size.width = Math.max(size.width, pref.width);
        size.height += pref.height + GAP;
      }
    }
    size.width += insets.left + insets.right + 2 * GAP;
    size.height += insets.top + insets.bottom;
    return size;
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int y = insets.top + GAP;
    for (Component comp : parent.getComponents()) {
      if (comp.isVisible()) {
        Dimension pref = comp.getPreferredSize();
        comp.setBounds(insets.left + GAP, y, pref.width, pref.height);
        y += pref.height + GAP;
      }
    }
  }
}
