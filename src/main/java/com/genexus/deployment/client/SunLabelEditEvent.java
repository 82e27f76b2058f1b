package com.genexus.deployment.client;

////////////////////////////////////////////////////////////////////////////
// Class:      SunLabelEditEvent
//
// Implements: Wrapper class for label events.
////////////////////////////////////////////////////////////////////////////
class SunLabelEditEvent 
{
  /**
   * These fields are public so listeners can read them and change them.
   */
  public Object source;        // Source object.
  /**
   * A LABEL_CHANGE listener may replace this to substitute the committed text. Setting it to null
   * keeps the old label.
   */
  public String label;         // Label.
  /**
   * Once set, this stays set for the life of the event.
   */
  public boolean cancel=false; // Cancel flag.

  /*******************************************************************
  * Construct event.
  *******************************************************************/
  public SunLabelEditEvent(Object source, String label) 
  {
    this.source = source;
    this.label = label;
  }

  /*******************************************************************
  * Return source of event.
  *******************************************************************/
  public Object getSource() 
  {
    return source;
  }

  /*******************************************************************
  * Cancel editing event.
  *******************************************************************/
  public void cancelEdit() 
  {
    // A listener calls this to veto. On LABEL_EDIT it ends editing; on LABEL_CHANGE it also stops
    // the remaining listeners.
    cancel = true;
  }

  /*******************************************************************
  * Return whether editing was cancelled.
  *******************************************************************/
  public boolean isCancelled() 
  {
    return cancel;
  }
}
