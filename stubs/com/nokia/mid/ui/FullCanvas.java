package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI class, which no registry serves: a canvas that fills the
 * whole screen.
 */
public abstract class FullCanvas extends Canvas
{

	/**
	 * Unlike Nokia's FullCanvas, this one does not throw on addCommand.
	 */
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
