package com.genexus.deployment.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

////////////////////////////////////////////////////////////////////////////
// Class:      SunListItem
//
// Implements: Generic list item with an icon and a label that can be
//             editable. Supports click events on both icon and label.
////////////////////////////////////////////////////////////////////////////
class SunListItem implements Comparable, MouseListener, FocusListener, KeyListener
{
  public static final String ITEM_EVENT = "ITEM"; // Item event string.
  public static final int ICON_SELECTED = 0;      // Icon was selected.
  public static final int LABEL_SELECTED = 1;     // Label was selected.
  /**
   * ITEM_SELECTED and ITEM_EXECUTED share values with ICON_SELECTED and LABEL_SELECTED. They
   * travel in the ActionEvent modifiers, while ICON_SELECTED and LABEL_SELECTED travel in the
   * event id.
   */
  public static final int ITEM_SELECTED = 0;      // Item was selected.
  public static final int ITEM_EXECUTED = 1;      // Item was double-clicked.
  public static final int ITEM_DELETED = 4;       // Item is to be deleted.

  public static final String LABEL_EVENT = "LABEL"; // Label event string.
  /**
   * LABEL_EDIT and LABEL_CHANGE are sent as the event id with command LABEL_EVENT. The event
   * source is a SunLabelEditEvent, not the item.
   */
  public static final int LABEL_EDIT = 2;           // Start editing label.
  public static final int LABEL_CHANGE = 3;         // Change label.

  protected JLabel icon;
  protected JTextArea text;
  /**
   * The position is only stored and reported. Changing it does not move icon or text.
   */
  private int x;
  private int y;
  private boolean selected = false;
  private boolean labelUpdated = false;
  private boolean isEditable = false;
  private String oldLabel;
  private Vector listeners = new Vector();

  /*******************************************************************
  * Constructs a generic list item.
  *******************************************************************/
  public SunListItem(String label, Icon imgIcon, int x, int y, boolean editable) 
  {
    this.x = x;
    this.y = y;

    // Item icon.
    icon = new JLabel(imgIcon);
    // The width is fixed at 100 and the height follows the icon. A null icon throws here.
    icon.setSize(100, imgIcon.getIconHeight());
    icon.setHorizontalAlignment(JLabel.CENTER);
    icon.setToolTipText(label);

    // Item edit field.
    text = new JTextArea(label);
    text.setLineWrap(true);
    text.setToolTipText(label);
    text.setWrapStyleWord(true);
    text.setOpaque(false);
    text.setSize(100,32);
    icon.addMouseListener(this);
    text.addMouseListener(this);
    text.addFocusListener(this);

    setEditable(editable);
  }

  /*******************************************************************
  * Set position of item.
  *******************************************************************/
  void setItemAt(int x, int y) 
  {
    this.x = x;
    this.y = y;
  }

  /*******************************************************************
  * Set selection state.
  *******************************************************************/
  public void setSelected(boolean selected) 
  {
    this.selected = selected;
    // The text area is enabled only while the item is selected.
    text.setEnabled(selected);
  }

  /*******************************************************************
  * Return selection state.
  *******************************************************************/
  public boolean getSelected() 
  {
    return selected;
  }

  /*******************************************************************
  * Return X position.
  *******************************************************************/
  public int getX() 
  {
    return x;
  }

  /*******************************************************************
  * Return Y position.
  *******************************************************************/
  public int getY() 
  {
    return y;
  }

  /*******************************************************************
  * Return item text.
  *******************************************************************/
  public String getText() 
  {
    return text.getText();
  }

  /*******************************************************************
  * Compare items by label.
  *******************************************************************/
  public int compareTo(Object other) 
  {
    // Compare item with given string.
    if (other instanceof String) {
      // Comparison ignores case, so "abc" and "ABC" compare as 0.
      return text.getText().toUpperCase().compareTo(
        ((String)other).toUpperCase());
    }

    // Compare two items.
    else if (other instanceof SunListItem) {
      return text.getText().toUpperCase().compareTo(
        ((SunListItem)other).text.getText().toUpperCase());
    }
    // Anything other than a String or SunListItem, including null, sorts after this item.
    return -1;
  }

  /*******************************************************************
  * Add listener for item and label events.
  *******************************************************************/
  public void addActionListener(ActionListener listener) 
  {
    listeners.add(listener);
  }

  /*******************************************************************
  * Remove listener for item and label events.
  *******************************************************************/
  public void removeActionListener(ActionListener listener) 
  {
    listeners.remove(listener);
  }

  /*******************************************************************
  * Get string representation of item.
  *******************************************************************/
  public String toString() 
  {
    return "ListItem: "+text.getText()+" ("+x+","+y+")";
  }

  /*******************************************************************
  * Return if item is editable.
  *******************************************************************/
  public boolean isEditable() 
  {
    return isEditable;
  }

  /*******************************************************************
  * Set item editable.
  *******************************************************************/
  public void setEditable(boolean editable) 
  {
    if(editable) text.addKeyListener(this);
    else text.removeKeyListener(this);
    isEditable = editable;
    text.setEditable(editable);
  }

  /*******************************************************************
  * Handle exit of cursor.
  *******************************************************************/
  public void mouseExited(MouseEvent e)
  {
  }

  /*******************************************************************
  * Handle entering of cursor.
  *******************************************************************/
  public void mouseEntered(MouseEvent e)
  {
  }

  /*******************************************************************
  * Handle release of mouse button.
  *******************************************************************/
  public void mouseReleased(MouseEvent e)
  {
  }

  /*******************************************************************
  * Handle press of mouse button.
  *******************************************************************/
  public void mousePressed(MouseEvent e)
  {
  }

  /*******************************************************************
  * Handle click of item icon or text.
  *******************************************************************/
  public void mouseClicked(MouseEvent e) 
  {
    // A single click on the text of an already selected item is not reported, so that click is
    // left for editing. Every other click is reported. A double click arrives as a count-1 event
    // (ITEM_SELECTED) followed by a count-2 event (ITEM_EXECUTED).
    if (!selected || e.getSource() != text || e.getClickCount() != 1) {
      Enumeration iterator = listeners.elements();
      while (iterator.hasMoreElements()) {
        ((ActionListener)iterator.nextElement()).actionPerformed(
          new ActionEvent(this, (e.getComponent() == icon) ?
          ICON_SELECTED : LABEL_SELECTED,
          ITEM_EVENT, (e.getClickCount() == 1) ? ITEM_SELECTED
          : ITEM_EXECUTED ));
      }
    }
  }

  /*******************************************************************
  * Handle gain of focus when starting edit of label.
  *******************************************************************/
  public void focusGained(FocusEvent e)
  {
    // A non-editable label never keeps focus. Focus goes to the icon and then moves on.
    if (!isEditable()) {
      icon.requestFocus();
      text.transferFocus();
      return;
    }

    // The label is saved so Escape and focusLost can restore it.
    oldLabel = text.getText();
    SunLabelEditEvent lEvent = new SunLabelEditEvent(this, text.getText());
    Enumeration iterator = listeners.elements();
    while (iterator.hasMoreElements()) {
      ((ActionListener)iterator.nextElement()).actionPerformed(
        new ActionEvent(lEvent, LABEL_EDIT, LABEL_EVENT) );
    }
    // Every listener sees LABEL_EDIT, even after one cancels. Any cancel then pushes focus away
    // and ends editing.
    if (lEvent.isCancelled()) {
      icon.requestFocus();
      text.transferFocus();      
    }
  }

  /*******************************************************************
  * Handle loss of focus when quiting edit mode of label.
  *******************************************************************/
  public void focusLost(FocusEvent e) 
  {
    if (!isEditable()) {
      return;
    }

    // Compress label by removing any line breaks.
    int pos;
    String newLabel = text.getText();
    // Only the first line break is removed. Example: "a\nb\nc" becomes "ab\nc".
    if ((pos = newLabel.indexOf((int)'\n')) != -1) {
      newLabel = newLabel.substring(0,pos).concat(
        newLabel.substring(pos+1));
    }

    // Signal change of label.
    text.setText(oldLabel);
    // The old label is restored first, so a veto or a null label leaves it unchanged.
    SunLabelEditEvent lEvent = new SunLabelEditEvent(this, newLabel);
    Enumeration iterator = listeners.elements();
    // Listeners after the first one that cancels are not called.
    while (iterator.hasMoreElements() && !lEvent.isCancelled()) {
      ((ActionListener)iterator.nextElement()).actionPerformed(
        new ActionEvent(lEvent, LABEL_CHANGE, LABEL_EVENT) );
    }
    if (!lEvent.isCancelled() && lEvent.label != null) {
      text.setText(lEvent.label);
      text.setToolTipText(lEvent.label);
      icon.setToolTipText(lEvent.label);
    }
  }

  /*******************************************************************
  * Handle release of keys in edit mode.
  *******************************************************************/
  public void keyReleased(KeyEvent e) 
  {
    // Handle Escape.
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      e.consume();
      // The saved label is restored before focus leaves, so focusLost reports the original text.
      text.setText(oldLabel);
      icon.requestFocus();
      text.transferFocus();
    }

    // Handle Return.
    if (e.getKeyCode() == KeyEvent.VK_ENTER || 
      e.getKeyCode() == 13) {
      e.consume();
      // Moving focus away commits the edit through focusLost.
      icon.requestFocus();
      text.transferFocus();
    }
  }

  /*******************************************************************
  * Handle typing of keys in edit mode.
  *******************************************************************/
  public void keyTyped(KeyEvent e)
  {
  }

  /*******************************************************************
  * Handle pressing of keys in edit mode.
  *******************************************************************/
  public void keyPressed(KeyEvent e)
  {
  }
}
