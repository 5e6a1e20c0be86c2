/*
 * Provides the base canvas for the result, splash and text screens. It holds a left and a right
 * soft-key item, sends presses of those keys to onItemSelected, and draws the soft-key bar, a
 * popup menu and a scrollable list with a title row. initMetrics must run before painting, since
 * it sets the font and line height and fills the static screen sizes shared by all instances.
 * Subclasses override paint and call super.paint last so the soft-key bar is drawn over their
 * content.
 */
package CalraTec;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends FullCanvas
{

	public MenuCanvas()
	{
		active = true;
		// drawList compares title with this same text to decide whether to centre a short list.
		title = "\u63D0\u793A";
	}

	public void setLeftItem(MenuItem item)
	{
		leftItem = item;
	}

	public void setRightItem(MenuItem item)
	{
		rightItem = item;
	}

	public void clearLeftItem()
	{
		leftItem = null;
	}

	public void clearRightItem()
	{
		rightItem = null;
	}

	/**
	 * Subclasses override this; the default ignores the selection.
	 */
	public void onItemSelected(MenuItem menuitem, Displayable d)
	{
	}

	// -6 and -7 are the left and right soft keys
	public boolean handleSoftKey(int keyCode)
	{
		// A soft-key press counts as handled even with no item set, so subclasses do not also
		// treat it as a game key.
		if (keyCode == -6)
		{
			if (leftItem != null)
			{
				onItemSelected(leftItem, null);
			}
			return true;
		}
		if (keyCode == -7)
		{
			if (rightItem != null)
			{
				onItemSelected(rightItem, null);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public void initMetrics()
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lineHeight = font.getHeight();
		screenWidth = getWidth();
		screenHeight = getHeight();
		// bottomY is the top of the soft-key bar, which is one line high plus 3 px padding; with
		// lineHeight 17 and height 208 it is 188.
		bottomY = (screenHeight - lineHeight) - 3;
	}

	public void paint(Graphics g)
	{

		// With no items set, no bar is drawn and the subclass's content shows to the bottom edge.
		if (leftItem == null && rightItem == null)
		{
			return;
		}
		g.setColor(255, 255, 255);
		g.fillRect(0, screenHeight - lineHeight - 3, screenWidth, lineHeight + 3);
		int y = screenHeight - lineHeight;
		g.setColor(0);
		if (leftItem != null)
		{
			g.drawString(leftItem.label, 4, y, Graphics.LEFT | Graphics.TOP);
		}
		if (rightItem != null)
		{
			// Right-aligns the label with a 5 px margin by subtracting its measured width.
			g.drawString(rightItem.label, (screenWidth - 5) - font.stringWidth(rightItem.label), y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void repaintNow()
	{
		// serviceRepaints blocks until the queued paint has run, so the screen is current when
		// this returns.
		repaint();
		serviceRepaints();
	}

	/**
	 * Draws a popup above the soft-key bar; selected is the highlighted row, and rows whose enabled
	 * entry is false are drawn reddish.
	 */
	public void drawMenu(Graphics g, String items[], int selected, boolean enabled[])
	{
		if (items == null)
		{
			return;
		}
		int count = items.length;
		// The width depends on line height only, not on the labels; with lineHeight 16 it is 63
		// px.
		int width = 3 * lineHeight + 15;
		int height = count * lineHeight + 4;
		int left = 0;
		// The popup grows upward from the top of the soft-key bar, anchored at the left edge.
		int top = bottomY - height;
		int rowY = top + 2;
		g.setColor(255, 255, 255);
		g.fillRect(left, top, width, height);
		for (int row = 0; row < count; row++)
		{
			if (row == selected)
			{
				g.setColor(0, 0, 255);
				g.fillRect(left + 2, rowY, width - 4, lineHeight);
				g.setColor(255, 255, 255);
			}
			else
			{
				g.setColor(0, 0, 0);
			}
			// The disabled colour replaces the selected text colour too, so a disabled selected
			// row shows reddish text on blue.
			if (enabled != null && row < enabled.length && !enabled[row])
			{
				g.setColor(192, 64, 64);
			}
			g.drawString(items[row], left + 9, rowY, Graphics.LEFT | Graphics.TOP);
			rowY += lineHeight;
		}

		g.setColor(0);
		g.drawRect(left, top, width - 1, height - 1);
	}
	/**
	 * first is the first visible index, rows the visible row count, cursor the highlighted row
	 * within the window, redItems indices drawn in red.
	 */
	public void drawList(Graphics g, String items[], int first, int rows, int cursor, int redItems[])
	{
		g.setColor(192, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 255, 0);
		g.fillRect(0, 0, screenWidth, lineHeight);
		g.setColor(0);
		g.drawString(title, 0, 0, Graphics.LEFT | Graphics.TOP);
		int y = lineHeight;
		boolean centred = false;
		// With lineHeight 20, bottomY 188 and 3 items, y becomes 20 + (188 - 60 - 20) / 2 = 74.
		if (title.equals("\u63D0\u793A") && items.length < rows)
		{
			centred = true;
			y += ((bottomY - lineHeight * items.length) - lineHeight) / 2;
		}
		for (int row = 0; row < rows; row++)
		{
			int index = first + row;
			// A negative first makes the leading rows draw item 0.
			if (index < 0)
			{
				index = 0;
			}
			// Stops at the list's end, leaving the remaining rows blank.
			if (index > items.length - 1)
			{
				break;
			}
			boolean red = false;
			// A centred list never shows the cursor bar, and only rows without the bar are checked
			// against redItems.
			if (row != cursor || centred)
			{
				for (int n = 0; n < redItems.length; n++)
				{
					if (index != redItems[n])
					{
						continue;
					}
					red = true;
					break;
				}

				if (red)
				{
					g.setColor(255, 0, 0);
				}
			}
			else
			{
				g.setColor(0, 0, 255);
				g.fillRect(0, y, screenWidth, lineHeight);
				g.setColor(255, 255, 255);
			}
			g.drawString(items[index], 0, y, Graphics.LEFT | Graphics.TOP);
			// Restores black text so the next row does not inherit white or red.
			if (row == cursor || red)
			{
				g.setColor(0);
			}
			y += lineHeight;
		}

		// Passes the item count so the arrows reflect the whole list, not just the visible window.
		drawScrollArrows(g, first, rows, items.length);
	}

	/**
	 * Up arrow shows when rows are hidden above, down arrow when first + rows < total.
	 */
	public void drawScrollArrows(Graphics g, int first, int rows, int total)
	{
		g.setColor(255, 0, 0);
		if (first > 0)
		{
			// The up arrow sits 15 px from the right edge, to the left of the down arrow.
			g.drawLine(screenWidth - 15, 0, screenWidth - 15, lineHeight - 1);
			g.drawLine(screenWidth - 15, 0, (screenWidth - 15) - 5, 5);
			g.drawLine(screenWidth - 15, 0, (screenWidth - 15) + 5, 5);
		}
		if (first + rows < total)
		{
			g.drawLine(screenWidth - 5, 0, screenWidth - 5, lineHeight - 1);
			// The down arrow's head points to the bottom of the title row.
			g.drawLine(screenWidth - 5, lineHeight - 1, (screenWidth - 5) - 5, (lineHeight - 1) - 5);
			g.drawLine(screenWidth - 5, lineHeight - 1, (screenWidth - 5) + 5, (lineHeight - 1) - 5);
		}
	}

	/**
	 * Defaults used until initMetrics replaces them with the real screen values.
	 */
	static int screenWidth = 176;
	static int screenHeight = 208;
	static int bottomY = 188;
	boolean active;
	String title;
	MenuItem leftItem;
	MenuItem rightItem;
	Font font;
	int lineHeight;
}
