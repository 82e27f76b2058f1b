/*
 * Window listener that, when a window is about to close, passes the request to the
 * SunClientInterface given at construction by calling its doClose.
 */
package com.genexus.deployment.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

////////////////////////////////////////////////////////////////////////////
// Class:      SunClientInterfaceCloseListener
//
// Implements: Handle close of window.
////////////////////////////////////////////////////////////////////////////
class SunClientInterfaceCloseListener extends WindowAdapter 
{
  /**
   * Set once in the constructor, so every windowClosing call goes to this same client.
   */
  private final SunClientInterface client;

  /*******************************************************************
  * Construct close listener for client interface.
  *******************************************************************/
  SunClientInterfaceCloseListener(final SunClientInterface communicator) 
  {
    super();
    this.client = communicator;
  }

  /*******************************************************************
  * Handle closing of window.
  *******************************************************************/
  public void windowClosing(WindowEvent e) {
    // Runs while the window is closing; doClose gets no details from the event.
    client.doClose();
  }
}
