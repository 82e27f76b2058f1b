/*
 * Acts as a first-in, first-out queue on a Vector: addElement appends, nextElement removes and
 * returns the head (throwing NoSuchElementException when empty), and hasMoreElements reports
 * whether anything is queued.
 */
package com.genexus.deployment.client;

import java.util.Vector;

public class SunQueue extends Vector
{
    public SunQueue()
    {
    }

    public void addElement(Object elt)
    {
        super.addElement(elt);
    }

    public Object nextElement()
    {
        Object elt = super.firstElement();
        super.removeElementAt(0);
        return elt;
    }

    public boolean hasMoreElements()
    {
        return (super.size() != 0);
    }
}
