package com.genexus.deployment.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 *  Implements a simple AbsoluteLayout. 
 *
 * @see 		AbsoluteConstraints
 */

public class AbsoluteLayout implements LayoutManager2, Serializable {

/**
 * Hashtable mapping each component managed by this layout
 * to its constraints.
 *
 * @serial
 */
protected Hashtable constraints = new Hashtable();

/**
 * Determines the alignment for this layout manager along
 * the Y-axis.
 *
 * @param target  the target container.
 */
public float getLayoutAlignmentY(Container target) { return 0.0f; }

/**
 * Returns the minimum size needed to contain the visual
 * components in the specified target container.
 * <p>
 * The minimum size is determined by the width and height that
 * each component is constrained to. If either the height or
 * width of a component is not specified in its Constraints,
 * then the component's minimum width or height is used in
 * calculating the minimum size.
 *
 * @param target  the target container.
 */
public Dimension minimumLayoutSize(Container target) {
	int width = 0;
	int height = 0;
	AbsoluteConstraints c;
	Enumeration components = constraints.keys();

	while (components.hasMoreElements()) {
		Component component = (Component)components.nextElement();
		c = (AbsoluteConstraints)constraints.get(component);
		Dimension d = component.getMinimumSize();
		int w = c.getWidth();
		if (w == -1) {
			w = d.width;
		}
		int h = c.getHeight();
		if (h == -1) {
			h = d.height;
		}
		if (c.x + w > width) {
			width = c.x + w;
		}
		if (c.y + h > height) {
			height = c.y + h;
		}
	}

	return new Dimension(width, height);
}



	public AbsoluteConstraints getComponentConstraint(Component comp)
	{
		return (AbsoluteConstraints) constraints.get(comp);
		
	}

	public void setComponentConstraint(Component comp, AbsoluteConstraints constraint)
	{
		constraints.put(comp, constraint);
		
	}


/**
 * Returns the maximum size this layout can have to contain the
 * visual components in the specified target container.
 *
 * @param target  the target container.
 */
public Dimension maximumLayoutSize(Container target) {
	return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
}

/**
 * Determines the alignment for this layout manager along
 * the X-axis.
 *
 * @param target  the target container.
 */
public float getLayoutAlignmentX(Container target) { return 0.0f; }

/**
 * Removes the component from the constraint table.
 *
 * @param comp  the component to remove
 */
public void removeLayoutComponent(Component comp) {
	constraints.remove(comp);
}

/**
 * Returns the preferred size needed to contain the visual
 * components in the specified target container.
 * <p>
 * The preferred size is determined by the width and height that
 * each component is constrained to. If either the height or
 * width of a component is not specified in its Constraint,
 * then the component's preferred width or height is used in
 * calculating the preferred size.
 *
 * @param target  the target container.
 */
public Dimension preferredLayoutSize(Container target) {
	int width = 0;
	int height = 0;
	AbsoluteConstraints c;
	Enumeration components = constraints.keys();

	while (components.hasMoreElements()) {
		Component component = (Component)components.nextElement();
		c = (AbsoluteConstraints)constraints.get(component);
		Dimension d = component.getPreferredSize();
		int w = c.getWidth();
		if (w == -1) {
			w = d.width;
		}
		int h = c.getHeight();
		if (h == -1) {
			h = d.height;
		}
		if (c.x + w > width) {
			width = c.x + w;
		}
		if (c.y + h > height) {
			height = c.y + h;
		}
	}

	return new Dimension(width, height);
}

/**
 * Lays out the visual components in the specified
 * target container, based on the constraints object.
 *
 * @param target  the target container.
 */
public void layoutContainer(Container target) {
	AbsoluteConstraints c;
	Enumeration components = constraints.keys();

	while (components.hasMoreElements()) {
		Component component = (Component)components.nextElement();
		c = (AbsoluteConstraints)constraints.get(component);
		Dimension d = component.getPreferredSize();
		int width = c.getWidth();
		if (width == -1) {
			width = d.width;
		}
		int height = c.getHeight();
		if (height == -1) {
			height = d.height;
		}
		component.setBounds(c.x, c.y, width, height);
	}
}

/**
 * Adds the specified component with the specified constraints
 * to the layout.
 *
 * @param comp  the component to be added.
 * @param o the contraints to be applied.
 */
public void addLayoutComponent(Component comp, Object o) {
        if (!(o instanceof AbsoluteConstraints)) { 
		throw new IllegalArgumentException(); 
		}
	constraints.put(comp, o);
}






/**
 * Invalidates the layout, indicating that if the layout manager
 * has cached information, it should be discarded.
 *
 * @param target  the target container.
 */
public void invalidateLayout(Container target) {}

/**
 * Adding a component by name is not supported; always throws
 * IllegalArgumentException.
 *
 * @param name    the name of the component.
 * @param comp    the component to be added.
 */
public void addLayoutComponent(String name, Component comp) 
{
        throw new  IllegalArgumentException(); 
}

}
