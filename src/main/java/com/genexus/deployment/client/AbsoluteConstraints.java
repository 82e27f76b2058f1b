package com.genexus.deployment.client;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Position and size of a component in an AbsoluteLayout. A width or height of -1 means the
 * component's own size.
 */
public class AbsoluteConstraints implements java.io.Serializable
{
	public int x;
	public int y;
	public int width = -1;
	public int height = -1;

	public AbsoluteConstraints(Point position, Dimension size)
	{
		this(position.x, position.y, size == null ? -1 : size.width, size == null ? -1 : size.height);
	}

	public AbsoluteConstraints(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
