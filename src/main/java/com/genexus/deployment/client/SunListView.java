/*
 * Shows icon items as a grid of icon-and-label pairs on an absolutely laid out panel inside a
 * scroll pane, with at most one item selected. Each item stores its grid slot (column, row), and
 * arrange turns that slot into pixel constraints unless updates are frozen. Items live in a
 * TreeSet, and its iteration order sets the layout order whenever the whole grid is relaid. Item
 * clicks and the arrow, Enter, space and Delete keys all arrive in actionPerformed, which moves
 * the selection and forwards ItemEvents to the registered ItemListeners. Resizing the component
 * recomputes the column count and relays every item.
 */
package com.genexus.deployment.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class SunListView extends JComponent implements ItemSelectable, ActionListener, HierarchyBoundsListener
{
    /**
     * Label height in pixels for an unselected item.
     */
    protected final static int TEXT_MAX_Y          = 32;
    /**
     * Label height for the selected item, three times the normal height, so its text gets more
     * room.
     */
    protected final static int TEXT_MAX_Y_SELECTED = 96;
    protected final static int HORIZONTAL_GRAIN    = 100; // Width  of a full item
    protected final static int VERTICAL_GRAIN      = 55;  // Height of an item icon
    /**
     * Pixel offset added to every icon and label position, from the panel's left and top edges.
     */
    protected final static int START_GAP           = 3;
    /**
     * Number of columns per row. Every wrap check compares against it, and ancestorResized changes
     * it, never going below 3.
     */
    private  int CURRENT_MAX_X                     = 5;
    /**
     * Used only for the initial height: 4 * 55 + 3 = 223 pixels.
     */
    private  int CURRENT_MAX_Y                     = 4;

    /**
     * Looked up by imageIndex in the add methods, so an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    private ImageIcon []imageList                  = null;
    private JPanel form                            = new JPanel(new AbsoluteLayout());
    private JScrollPane  scrollPane                = new JScrollPane(form, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private Vector listeners                       = new Vector();
    /**
     * Lays out this component itself, which holds only the scroll pane; the form panel has its own
     * AbsoluteLayout instance, which arrange reads back through getLayout.
     */
    private AbsoluteLayout layout                  = new AbsoluteLayout();
    /**
     * Next free grid slot, advanced by each add and reset by rearrangeAll and removeAllItems.
     */
    private int currentX                           = 0;
    private int currentY                           = 0;
    /**
     * The single selection, or null when nothing is selected.
     */
    private SunListItem selectedItem               = null;
    private TreeSet items                          = new TreeSet();
    /**
     * While true, arrange does nothing, so slot changes are stored in the items but not shown.
     */
    private boolean updating                       = false;

    public SunListView(ImageIcon []imageList)
    {
        this.imageList = imageList;
        initComponents();
        init();
    }

    /* Freeze the items in the control */
    public void beginUpdate()
    {
        updating = true;
    }

    /* Unfreeze the items in the control */
    public void endUpdate()
    {
        updating = false;
        // Reapplies every item's stored slot, because the arrange calls made while frozen were
        // skipped.
        java.util.Iterator it = items.iterator();
        while(it.hasNext())
        {
            SunListItem next = (SunListItem)it.next();
            arrange(next);
        }
        form.invalidate();
        form.repaint();
    }

    public void addItemUnsorted(String text,int imageIndex,boolean isEditable) throws ArrayIndexOutOfBoundsException
    {
        // Wraps to the next row once the column limit is reached: with 5 columns, the item after
        // slot (4,0) goes to (0,1).
        if (currentX >= CURRENT_MAX_X)  { currentX=0; currentY++; }

        // The item takes the next free slot whatever its sort position; its position in the set's
        // order only matters at the next rearrangeAll.
        SunListItem item = new SunListItem(text,imageList[imageIndex],currentX++,currentY,isEditable);
        addItem(item);

        // The old selection is cleared and relaid first, so its label shrinks back to TEXT_MAX_Y
        // before the new item takes the selection.
        if (selectedItem != null)
        {
            selectedItem.setSelected(false);
            arrange(selectedItem);
        }

        selectedItem = item;
        item.setSelected(true);
        arrange(item);
    }

    /* add an icon item at its sorted position in the current set and move
     * the following icons forward
     */
    public void addItem(String text,int imageIndex,boolean isEditable) throws ArrayIndexOutOfBoundsException
    {
        TreeSet tmp = null;

        // Deselects the previous item so that only the new one ends up selected.
        if (selectedItem != null)
        {
            selectedItem.setSelected(false);
            arrange(selectedItem);
        }

        // The grid grows by one slot even for a mid-grid insert, so the free-slot counter keeps
        // tracking the end of the grid.
        if (currentX >= CURRENT_MAX_X)  { currentX=0; currentY++; }

        selectedItem = new SunListItem(text,imageList[imageIndex],currentX++,currentY,isEditable);
        // The clone shares the item objects with items, so moving the items in it moves the real
        // ones.
        tmp = (TreeSet)items.clone();

        // The items ordered at or after the new one; each of them moves one slot forward to open a
        // gap.
        Set tailSet = tmp.tailSet(selectedItem);
        if (tailSet.size() != 0)
        {
            int x,y;
            Iterator it = tailSet.iterator();
            SunListItem first = (SunListItem)it.next();
            x = first.getX();
            y = first.getY();

            // ok we have the start values where we have to start incrementing
            // we have to set x & y to the current item
            // and move the rest forward
            if (++x >= CURRENT_MAX_X)  { x=0; y++; }

            // now we should check first item and insert this one at the position of the first item
            if (first.compareTo(text) > 0)
            {
                // The new item takes the first following item's slot, and that item moves one slot
                // on. With 5 columns, if that item was at (4,0), the new item goes to (4,0) and it
                // goes to (0,1).
                selectedItem.setItemAt(first.getX(),first.getY());
                first.setItemAt(x,y);
                arrange(first);
            }
            else
                selectedItem.setItemAt(x,y);

            // Each remaining item goes to the slot after the previous one, wrapping at the column
            // limit.
            while(it.hasNext())
            {
                if (++x >= CURRENT_MAX_X)  { x=0; y++; }
                SunListItem next = (SunListItem)it.next();
                next.setItemAt(x,y);
                arrange(next);
            }
        }
        // Adds the components hidden; setSelected followed by arrange then shows them at the final
        // slot.
        addItem(selectedItem);
        selectedItem.setSelected(true);
        arrange(selectedItem);
    }

    public void removeItem(SunListItem item)
    {
        // Detaches both components and this listener, so the item no longer draws or reports
        // clicks.
        this.form.remove(item.icon);
        this.form.remove(item.text);
        item.removeActionListener(this);
        items.remove(item);
        if (selectedItem == item) selectedItem=null;
        // Closes the gap the item left and resets the free slot to just after the last item.
        rearrangeAll();
    }

    /**
     * removeAllItems - removes all items from the list view (cleanup)
     */
    public synchronized void removeAllItems()
    {
        // Iterates over a copy because removeItem removes from items, which would break an
        // iterator over items itself.
        TreeSet tmp = (TreeSet)items.clone();
        java.util.Iterator it = tmp.iterator();

        while(it.hasNext()) removeItem((SunListItem)it.next());

        // Resets the free slot so the next added item starts at the top-left.
        currentX = 0;
        currentY = 0;
        this.form.invalidate();
        this.scrollPane.invalidate();
        this.scrollPane.repaint();
        this.form.repaint();
    }

    public void init()
    {
        this.setVisible(true);

        // With WHEN_IN_FOCUSED_WINDOW these keys fire whenever the containing window has focus,
        // and each passes its command string to actionPerformed. Enter and space both map to
        // EXECUTE.
        form.registerKeyboardAction(this, "LEFT", KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        form.registerKeyboardAction(this, "RIGHT", KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        form.registerKeyboardAction(this, "EXECUTE",KeyStroke.getKeyStroke('\n'), JComponent.WHEN_IN_FOCUSED_WINDOW);
        form.registerKeyboardAction(this, "EXECUTE",KeyStroke.getKeyStroke(' '), JComponent.WHEN_IN_FOCUSED_WINDOW);
        form.registerKeyboardAction(this, "DELETE",KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void initComponents()
    {
        scrollPane.setVisible(true);
        // The initial size fits the default grid: 5 * 100 + 3 = 503 by 4 * 55 + 3 = 223 pixels.
        scrollPane.setSize(CURRENT_MAX_X * HORIZONTAL_GRAIN + START_GAP,
                           CURRENT_MAX_Y * VERTICAL_GRAIN + START_GAP);

        scrollPane.getViewport().setViewSize(new Dimension(CURRENT_MAX_X * HORIZONTAL_GRAIN + START_GAP,
                                                           CURRENT_MAX_Y * VERTICAL_GRAIN + START_GAP));

		// The width is fixed at 640 whatever the column count, and the height is 223.
		setMinimumSize(new Dimension(640, CURRENT_MAX_Y * VERTICAL_GRAIN + START_GAP ));
		setPreferredSize(getMinimumSize());
		setSize(getMinimumSize());
        setLayout(layout);
		// Places the scroll pane at the origin with this component's size; ancestorResized later
		// widens it to match.
		add(scrollPane,new AbsoluteConstraints(new Point(0,0),getSize()));

        form.setBackground(Color.white);
        setBackground(Color.white);
        // Both components report bounds changes, but ancestorResized acts only when the source is
        // this component.
        scrollPane.addHierarchyBoundsListener(this);
        addHierarchyBoundsListener(this);
    }

    public void addItemListener(ItemListener l)
    {
        listeners.add(l);
    }

    public void removeItemListener(ItemListener l)
    {
        listeners.remove(l);
    }

    public SunListItem [] getSelectedItems()
    {
        // Holds at most one element, and is null rather than empty when nothing is selected.
        return (selectedItem == null) ? null : new SunListItem[] {selectedItem};
    }

    public Object [] getSelectedObjects()
    {
        return getSelectedItems();
    }

    public SunListItem getSelectedItem()
    {
        return selectedItem;
    }

    //**************************************************************************
    //                               PRIVATE AREA
    //

    /**
     * addItem - this private method adds the icon to be displayed in the control
     * the icon is put as invisible, to avoid the white-box on the java control. It
     * is put visible via 'arrange'.
     */
	private void addItem(SunListItem si)
	{
        si.icon.setVisible(false);
        si.text.setVisible(false);
		// Pixel positions are column * 100 + 3 and row * 87 + 3, with the label 32 pixels above
		// the next row's top. For slot (2,1) the icon is at (203,90) and the label at (203,145).
		// Sizes are zero here and set by arrange.
		this.form.add(si.icon,new AbsoluteConstraints((si.getX()*HORIZONTAL_GRAIN)+START_GAP,(si.getY()*87)+START_GAP,0,0));
		this.form.add(si.text,new AbsoluteConstraints((si.getX()*HORIZONTAL_GRAIN)+START_GAP,((si.getY()+1)*87)+START_GAP-TEXT_MAX_Y,0,0));
        // Clicks on the item then reach actionPerformed.
        si.addActionListener(this);
        items.add(si);
    }

    /**
     * rearrangeAll - this private method rearranges all the items in the control.
     * It is called after an item has been removed or the control has been resized.
     */
    private void rearrangeAll()
    {
        // The fields are relaid too, so the next slot follows the last item.
        currentX = 0;
        currentY = 0;
        java.util.Iterator it = this.items.iterator();

        while(it.hasNext())
        {
            // The wrap is checked before placing an item, so the column index never reaches the
            // limit.
            if (currentX >= CURRENT_MAX_X) { currentX = 0; currentY++; }
            SunListItem item = (SunListItem)it.next();
            item.setItemAt(currentX++,currentY);
            arrange(item);
        }
    }

    /**
     * arrange - put the chosen item at the _new_ coordinates specified in it.
     */
    public void arrange(SunListItem si)
    {
        // While frozen the call is dropped; endUpdate reapplies every item later.
        if (!updating)
        {
            AbsoluteLayout l=(AbsoluteLayout)form.getLayout();

            l.setComponentConstraint(si.icon,new AbsoluteConstraints((si.getX()*HORIZONTAL_GRAIN)+START_GAP,(si.getY()*87)+START_GAP,HORIZONTAL_GRAIN,VERTICAL_GRAIN));
            // The label is 80 pixels wide. A selected label is 96 pixels high, so it reaches 64
            // pixels into the next row's icon area.
            l.setComponentConstraint(si.text,new AbsoluteConstraints((si.getX()*HORIZONTAL_GRAIN)+START_GAP,((si.getY()+1)*87)+START_GAP-TEXT_MAX_Y,HORIZONTAL_GRAIN - 20,si.getSelected() ? TEXT_MAX_Y_SELECTED : TEXT_MAX_Y));
            // Sets the size directly as well, so the label resizes before the layout runs again.
            si.text.setSize(HORIZONTAL_GRAIN - 20,si.getSelected() ? TEXT_MAX_Y_SELECTED : TEXT_MAX_Y);
            // The components become visible only here, after private addItem added them hidden.
            si.icon.setVisible(true);
            si.text.setVisible(true);
        }
    }

    public void selectLeftItem()
    {
        // Does nothing with fewer than two items, so a single item is never selected by the arrow
        // keys.
        if (items.size() < 2) return ;

        if (selectedItem == null)
        {
            selectedItem = (SunListItem)items.first();
            selectedItem.setSelected(true);
            arrange(selectedItem);
        }
        else
        {
            selectedItem.setSelected(false);
            arrange(selectedItem);

            // Holds the items strictly before the selection; an empty set means the selection is
            // first, so it wraps to the last item.
            SortedSet ss = items.headSet(selectedItem);
            if (ss.size() == 0)
            {
                selectedItem = (SunListItem)items.last();
                selectedItem.setSelected(true);
            }
            else
            {
                selectedItem = (SunListItem)ss.last();
                selectedItem.setSelected(true);
            }

            arrange(selectedItem);
        }
    }

    public void selectRightItem()
    {
        if (items.size() < 2) return ;

        if (selectedItem == null)
        {
            selectedItem = (SunListItem)items.first();
            selectedItem.setSelected(true);
            arrange(selectedItem);
        }
        else
        {
            selectedItem.setSelected(false);
            arrange(selectedItem);

            // the tail set starts with the selected item itself
            SortedSet ss = items.tailSet(selectedItem);
            // A size of 1 means the selection is the last item, so it wraps to the first.
            if (ss.size() == 1)
            {
                selectedItem = (SunListItem)items.first();
                selectedItem.setSelected(true);
            }
            else
            {
                // Skips the selected item itself to reach its successor.
                java.util.Iterator it=ss.iterator();
                it.next();
                selectedItem = (SunListItem)it.next();
                selectedItem.setSelected(true);
            }
            arrange(selectedItem);
        }
    }

    //
    // the actionlisteners for the items in the icon box and the keyboard
    // maybe this should be split in two, for clarity sake.
    //
    public void actionPerformed(ActionEvent e)
    {
        // Commands are tested in turn and e may be replaced along the way. EXECUTE, LEFT and RIGHT
        // become an ITEM event, so they also reach the ITEM branch below and notify listeners. The
        // last ActionEvent argument (ITEM_EXECUTED for EXECUTE, ITEM_SELECTED for arrows) becomes
        // the ItemEvent state change there.
        // With no item selected, a key has no item to report.
        if (e.getActionCommand().equals("EXECUTE") && selectedItem != null) e = new ActionEvent(selectedItem,SunListItem.ICON_SELECTED,SunListItem.ITEM_EVENT,SunListItem.ITEM_EXECUTED);
        if (e.getActionCommand().equals("LEFT"))
        {
            selectLeftItem();
            if (selectedItem != null) e = new ActionEvent(selectedItem,SunListItem.ICON_SELECTED,SunListItem.ITEM_EVENT,SunListItem.ITEM_SELECTED);
        }
        if (e.getActionCommand().equals("RIGHT"))
        {
            selectRightItem();
            if (selectedItem != null) e = new ActionEvent(selectedItem,SunListItem.ICON_SELECTED,SunListItem.ITEM_EVENT,SunListItem.ITEM_SELECTED);
        }
        if (e.getActionCommand().equals("DELETE"))
        {
            if (selectedItem != null)
            {
                SunListItem tmp = selectedItem;
                // The event carries the item and its current text, and each listener receives it
                // as the ItemEvent item with id ITEM_DELETED.
                SunLabelEditEvent slee = new SunLabelEditEvent(selectedItem,selectedItem.getText());

                // listeners may cancel the deletion through the label edit event
                for (Enumeration en=listeners.elements();en.hasMoreElements();)
                ((ItemListener)en.nextElement()).itemStateChanged(new ItemEvent(this,SunListItem.ITEM_DELETED,slee,SunListItem.ITEM_DELETED));

                // The item is removed only when no listener cancelled the event.
                if (!slee.isCancelled())
                {
                    removeItem(tmp);
                    rearrangeAll();
                    this.form.invalidate();
                    this.scrollPane.invalidate();
                    this.scrollPane.repaint();
                    this.form.repaint();
                }
            }
        }
        // Reached by item clicks and by translated key events; the source must be a SunListItem.
        // The selection moves to it, and listeners get the event id as the ItemEvent id and the
        // modifiers as the state change.
        if (e.getActionCommand().equals(SunListItem.ITEM_EVENT))
        {
            SunListItem tmp = (SunListItem)e.getSource();
            if (selectedItem != null)
            {
                selectedItem.setSelected(false);
                arrange(selectedItem);
            }
            selectedItem = tmp;
            selectedItem.setSelected(true);
            arrange(selectedItem);

            for (Enumeration en=listeners.elements();en.hasMoreElements();)
            ((ItemListener)en.nextElement()).itemStateChanged(new ItemEvent(this,e.getID(),tmp,e.getModifiers()));
            form.repaint();
        }
        // Label events are forwarded with id 1, the original source as the item and the event id
        // as the state change.
        if (e.getActionCommand().equals(SunListItem.LABEL_EVENT))
        {
            for (Enumeration en=listeners.elements();en.hasMoreElements();)
            ((ItemListener)en.nextElement()).itemStateChanged(new ItemEvent(this,1,e.getSource(),e.getID()));
        }
    }

    /**
     * ancestorResized - resize and rearrange the icon-panes
     */
    public void ancestorResized(HierarchyEvent e)
    {
		// Only this component's own resizes count; the scroll pane's bounds events are ignored
		// here.
		if (e.getComponent() == this)
        {
            // Columns that fit the width: 640 pixels gives (640 - 3) / 100 = 6.
            int newMax = (int)((getSize().getWidth() - START_GAP)/ HORIZONTAL_GRAIN);

            // The scroll pane keeps its position and height and takes this component's new width.
            layout.setComponentConstraint(scrollPane,new AbsoluteConstraints(layout.getComponentConstraint(scrollPane).getX(),
                    layout.getComponentConstraint(scrollPane).getY(),(int)getSize().getWidth(),layout.getComponentConstraint(scrollPane).getHeight()));
            // Keeps at least 3 columns: a width of 250 gives 2, which is raised to 3.
            if (newMax < 3) newMax = 3;
            // Relays the items only when the column count actually changes.
            if (newMax != CURRENT_MAX_X)
            {
                CURRENT_MAX_X = newMax;
                rearrangeAll();
            }
            this.form.invalidate();
            this.scrollPane.invalidate();
            this.scrollPane.repaint();
            this.form.repaint();
		}
    }

    public void ancestorMoved(HierarchyEvent e)
    {
    }

}
