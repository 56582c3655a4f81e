// Stand-in for the JBuilder control of the same name, which no package registry serves.
package com.borland.jbcl.control;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel that shows its label as a titled border.
 */
public class GroupBox extends JPanel {

  private static final long serialVersionUID = 1L;

  public void setLabel(String label) {
    setBorder(BorderFactory.createTitledBorder(label));
  }
}
