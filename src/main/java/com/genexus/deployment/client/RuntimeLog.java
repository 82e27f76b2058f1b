/*
 * Collects the lines a child process writes to its standard output and standard error and shows
 * them in a two-tab window. initLogger starts one reader thread per stream; the first line from
 * either stream creates the single shared form on a thread of its own, under the class lock, and
 * that reader spins until the static field is set before it appends. A stream counts as closed
 * when it ends while no form exists, or when the form is closed. initLogger polls exit() once a
 * second and so blocks until both flags are true.
 */
package com.genexus.deployment.client;

import com.ms.wfc.app.Application;
import com.ms.wfc.core.Container;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;
import com.ms.wfc.ui.Color;
import com.ms.wfc.ui.Control;
import com.ms.wfc.ui.Edit;
import com.ms.wfc.ui.Form;
import com.ms.wfc.ui.Point;
import com.ms.wfc.ui.TabControl;
import com.ms.wfc.ui.TabPage;

import java.io.DataInputStream;
import java.io.InputStream;

public class RuntimeLog extends com.ms.wfc.ui.Form
{
    private final static String CRLF = "\r\n";
    private boolean hasStdErr = false;
    private boolean hasStdOut = false;
    /**
     * Static and shared across the reader threads; set by closeStdErr/closeStdOut only when no
     * form exists, otherwise only by closing the window.
     */
    private static boolean closedStderr = false;
    private static boolean closedStdout = false;
    private TabPage tabStdErr = new TabPage("Standard Error");
    private TabPage tabStdOut = new TabPage("Standard Output");
    private Edit stdErr;
    private Edit stdOut;
    private Form mainThread = this;
    private Color defaultColor;
    /**
     * Volatile so the readers spinning on log == null see the assignment made on the form's
     * thread.
     */
    static volatile RuntimeLog log = null;

    public static boolean exit()    {       return closedStdout && closedStderr;   }

    /**
     * Called by the stdout reader outside the class lock, from a thread other than the one running
     * the form.
     */
    public void addStdOut( String txt ){

          // If no output yet, enable tab and show form with the active TAB not empty
        if ( !hasStdOut ){
          // The first line turns the grey, disabled placeholder into a live tab and grows the form
          // from its initial zero size.
          this.stdOut.setEnabled(true);
          this.stdOut.setBackColor(defaultColor);
          hasStdOut = true;
          this.setSize(480, 320);
        }
        // A CRLF goes before every line, so the text always starts with an empty line.
        this.stdOut.setText(this.stdOut.getText() + CRLF + txt);
    }

    public static void closeStdErr(){
        // With a form open the flag stays false, so initLogger keeps waiting until the window is
        // closed.
        closedStderr = log==null;
    }

    public RuntimeLog(String appName){
      initForm();
      init(appName);
  }

  /**
   * Returns true when neither stream produced a line, false once a form was shown; the caller
   * blocks until then.
   */
  public static boolean initLogger(final String appName, InputStream outStream, InputStream errStream)
  {
      final DataInputStream stdout = new DataInputStream( outStream );
      final DataInputStream stderr = new DataInputStream( errStream );

      // Reader threads.
      // Each one creates an instance of RuntimeLog when has output
      new Thread(new Runnable ()
      {
          public void run(){
             String txt;
             try{
                 while ( ( txt = stdout.readLine() ) != null ){
                   // The class lock lets only one thread create the form when both streams deliver
                   // their first line together.
                   synchronized ( RuntimeLog.class ){
                     if ( log == null ){
                       // Application.run gets its own thread so this reader can keep consuming the
                       // stream while the form runs.
                       new Thread(
                           new Runnable (){
                         public void run(){
                             Application.run( log = new RuntimeLog( appName )  );
                         }
                          }
                        ).start();
                     // Wait for the RuntimeLog to be created
                     while(log==null)     Thread.yield();
                 }
                   }
                        log.addStdOut( txt );
               }
             } catch(Exception e){}
             // Reached at end of stream and also after any read exception, which is swallowed.
             closeStdOut();
          }
      }).start();

      new Thread(new Runnable ()
      {
          public void run(){
             String txt;
             try{
                 while ( ( txt = stderr.readLine() ) != null ){
                 synchronized ( RuntimeLog.class ){
                 if ( log == null ){

                       new Thread(
                           new Runnable (){
                         public void run(){
                             Application.run( log = new RuntimeLog( appName )  );
                         }
                          }
                        ).start();
                     // Wait for the RuntimeLog to be created
                     while(log==null)     Thread.yield();
                 }
                 }
                        log.addStdErr( txt );
               }
          } catch(Exception e){}
             closeStdErr();
          }
      }).start();

      // Interruptions are ignored, so only exit() ends the wait.
      while (!exit()){
          try { Thread.sleep(1000);  } catch(InterruptedException e){}
      }
      return (log!=null?false:true);
  }

  com.ms.wfc.core.Container components = new com.ms.wfc.core.Container();
  TabControl tab = new TabControl();

  private void initForm() {

      this.setText("RuntimeLog");
      this.setAutoScaleBaseSize(new Point(5, 13));
    this.setClientSize(new Point(300, 300));
    this.addOnClosed(new EventHandler(this,"RuntimeLog_closed"));
    tab.setDock( 5 );
    tab.setSize(new Point(300, 300));
    tab.setTabIndex(0);
    tab.setText("tabControl1");
    this.setNewControls(new Control[] {
      tab
    });
  }

  public static void closeStdOut()
   {
      closedStdout = log==null;
   }

  // Looked up by name through the EventHandler registered in initForm
  private void RuntimeLog_closed(Object sender, Event e)
   {
      // Closing the window releases initLogger even while the process streams are still open.
      closedStdout = true;
      closedStderr = true;
   }

    @Override
    public void dispose()
   {
      super.dispose();
      components.dispose();
   }

   private void init( String appName){

       stdOut = new Edit(); stdErr = new Edit();

      // Saves the edit's own background before it is replaced, so addStdOut/addStdErr can restore
      // it.
      defaultColor = stdOut.getBackColor();

      // Create TAB page / Edit control for STDOUT
      stdOut.setMultiline(true);
      stdOut.setDock( 5 );
      // Mark as not used
      stdOut.setEnabled(false);
      // The form's colour marks a tab that has received nothing yet.
      stdOut.setBackColor( this.getBackColor() ) ;
      stdOut.setScrollBars(2);

      // Create TAB page / Edit control for STDERR
      stdErr.setMultiline(true);
      stdErr.setDock( 5 );
      stdErr.setEnabled(false);
      stdErr.setBackColor( this.getBackColor() ) ;
      stdErr.setScrollBars(2);

      this.setText("Runtime Log  -  " + appName );
      // Zero size until the first line of either stream resizes the form to 480x320.
      this.setSize(0,0);

      this.tabStdOut.add( stdOut );
      this.tabStdErr.add( stdErr );
      this.tab.add( tabStdOut );
      this.tab.add( tabStdErr );

   }

  public void addStdErr( String txt ){

        // If no output yet, enable tab and show form with the active TAB not empty
      if ( !hasStdErr ){
        hasStdErr = true;
        this.stdErr.setEnabled(true);
        this.stdErr.setBackColor(defaultColor);
        this.setSize(480, 320);
      }
        this.stdErr.setText( this.stdErr.getText() + CRLF + txt);

    }

}
