/*
 * Shows a program's standard output and standard error in a tabbed window and blocks the caller
 * until both streams are finished with. initLogger builds the frame, whose constructor starts one
 * reader thread per stream. Each thread appends the text it reads to its TextArea, showing the
 * frame and adding its tab on the first text. When a stream ends, the matching close method sets
 * its flag only if that stream produced no text; closing the window sets both flags. initLogger
 * polls these flags once per second and finally reports whether both streams stayed empty.
 */
package com.genexus.deployment.client;

import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class SunRuntimeLog extends JFrame
{
    /**
     * Both must be true before initLogger stops waiting; the close methods and the window-closing
     * handler set them.
     */
    private boolean closedStderr = false;
    private boolean closedStdout = false;

    private static final String CRLF    = "\r\n";
    JTabbedPane  tab         = new JTabbedPane();
    JScrollPane  tabStdOut   = new JScrollPane();
    TextArea     stdOut      = new TextArea();
    JScrollPane  tabStdErr   = new JScrollPane();
    TextArea     stdErr      = new TextArea();

    /**
     * initLogger open the logger and pump all the contents of the inputstreams
     * into the textareas of the logger
     */
    public static boolean initLogger(String app,InputStream out,InputStream err)
    {
        SunRuntimeLog tmp = new SunRuntimeLog(app,out,err);

        // The frame stays hidden until a stream produces text, because the add methods make it
        // visible.
        tmp.setVisible(false);
        // Checks the flags once per second; an interruption is ignored and polling continues.
        while(!tmp.exit()) 
        {
            try { Thread.sleep(1000); } 
            catch(InterruptedException ie){}
        }
        // True only when neither stream wrote any text.
        return tmp.noErrors();
    }

    private SunRuntimeLog(String app,InputStream out,InputStream err)
    {
        try   
		{
		    jbInit();
			init(app,out,err);
		}
        catch (Exception e) 
		{
           e.printStackTrace();
		}
    }

    private void init(String app,InputStream out,InputStream err)
    {
        setTitle("_~ Runtime Log  -  " + app + " ~_");
        setSize(480,320);
        stdOut.setEditable(false);
        stdErr.setEditable(false);
        // index 0 pumps into standard output, 1 into standard error
        Thread tStdOut = new StreamToScreen(out,this,0);
        Thread tStdErr = new StreamToScreen(err,this,1);
        tStdOut.start();
        tStdErr.start();
    }

    private void jbInit()
        throws Exception    {
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                this_windowClosing(e);
            }
        });
        // The tab pane fills the frame; the stream tabs are added only when text first arrives.
        this.getContentPane().add(tab, "Center");
        tabStdOut.getViewport().add(stdOut, null);
        tabStdErr.getViewport().add(stdErr, null);
    }

    class StreamToScreen extends Thread
    {
        InputStream _in;
        int         _index;
        SunRuntimeLog _log;
        TextArea    _ta;
        /**
         * Reads up to 2048 bytes at a time, and each chunk is decoded with the platform default
         * charset.
         */
        byte []     buffer = new byte[2048];
        int         count;

        public StreamToScreen(InputStream is,SunRuntimeLog log,int index)
        {
            this._in = is;
            this._log = log;
            this._index = index;
        }

        public void run()
        {
            try
            {
                // Runs until the stream reports end of input with -1.
                while ( (count = _in.read(buffer,0,buffer.length)) != -1)
                    if (_index == 0) _log.addStdOut(new String(buffer,0,count));
                    else  _log.addStdErr(new String(buffer,0,count));
                _in.close();
            }
            catch(Throwable e)  {}
            finally { if (_index == 0) _log.closeStdOut(); else _log.closeStdErr(); }
        }
    }

    public void addStdOut( String in )
    {
        // The first text shows the frame and adds the Standard Output tab.
        if (!this.isVisible()) this.setVisible(true);
        if (tab.indexOfComponent(tabStdOut) == -1) tab.add(tabStdOut, "Standard Output");
        stdOut.append(in);
    }

    public void addStdErr( String in )
    {
        if (!this.isVisible()) this.setVisible(true);
        // Adds the Standard Error tab only once, on the first error text.
        if (tab.indexOfComponent(tabStdErr) == -1) tab.add(tabStdErr, "Standard Error");
        stdErr.append(in);
    }

    public void closeStdOut()
    {
        // The flag is set only when the stream produced no text; a closed window keeps it set.
        if (stdOut.getText().trim().equals("")) closedStdout = true;
        if (closedStdout && closedStderr) dispose();
    }

    public void closeStdErr()
    {
        if (stdErr.getText().trim().equals("")) closedStderr = true;
        if (closedStdout && closedStderr) dispose();
    }

    public boolean exit()
    {
        // Polled by initLogger; true once both stream flags are set.
        return closedStdout && closedStderr;
    }

    public boolean noErrors()
    {
        return stdErr.getText().equals("") && stdOut.getText().equals("");
    }

    void this_windowClosing(WindowEvent e)
    {
        // Setting both flags lets initLogger return; the frame is hidden, not disposed.
        closedStderr = closedStdout = true;
        this.setVisible(false);
    }
}
