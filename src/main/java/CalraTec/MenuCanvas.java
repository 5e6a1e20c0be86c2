package CalraTec;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas base that draws two soft-key labels along the bottom and shared list and menu
 * helpers.
 */
public class MenuCanvas extends FullCanvas
{

	public MenuCanvas()
	{
		active = true;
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
	 * Subclasses override this; soft keys pass a null Displayable.
	 */
	public void onItemSelected(MenuItem menuitem, Displayable d)
	{
	}

	// -6 and -7 are the left and right soft keys
	public boolean handleSoftKey(int i)
	{
		if (i == -6)
		{
			if (leftItem != null)
			{
				onItemSelected(leftItem, null);
			}
			return true;
		}
		if (i == -7)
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
		// Baseline for menus, 3 pixels above the soft-key bar; e.g. height 208 with line 16 gives
		// 189.
		bottomY = (screenHeight - lineHeight) - 3;
	}

	public void paint(Graphics g)
	{

		if (leftItem == null && rightItem == null)
		{
			return;
		}
		g.setColor(255, 255, 255);
		g.fillRect(0, screenHeight - lineHeight - 3, screenWidth, lineHeight + 3);
		int i = screenHeight - lineHeight;
		g.setColor(0);
		if (leftItem != null)
		{
			g.drawString(leftItem.label, 4, i, Graphics.LEFT | Graphics.TOP);
		}
		if (rightItem != null)
		{
			g.drawString(rightItem.label, (screenWidth - 5) - font.stringWidth(rightItem.label), i, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void repaintNow()
	{
		repaint();
		serviceRepaints();
	}

	/**
	 * Draws a popup above the soft-key bar; i is the highlighted row, and rows whose aflag entry
	 * is false are drawn reddish.
	 */
	public void drawMenu(Graphics g, String as[], int i, boolean aflag[])
	{
		if (as == null)
		{
			return;
		}
		int j = as.length;
		// Fixed popup width of three line heights plus 15, independent of the item text.
		int k = (3 * lineHeight + 15);
		int l = j * lineHeight + 4;
		int i1 = 0;
		int j1 = bottomY - l;
		int k1 = j1 + 2;
		g.setColor(255, 255, 255);
		g.fillRect(i1, j1, k, l);
		for (int l1 = 0; l1 < j; l1++)
		{
			if (l1 == i)
			{
				g.setColor(0, 0, 255);
				g.fillRect(i1 + 2, k1, k - 4, lineHeight);
				g.setColor(255, 255, 255);
			}
			else
			{
				g.setColor(0, 0, 0);
			}
			if (aflag != null && l1 < aflag.length && !aflag[l1])
			{
				g.setColor(192, 64, 64);
			}
			g.drawString(as[l1], i1 + 9, k1, Graphics.LEFT | Graphics.TOP);
			k1 += lineHeight;
		}

		g.setColor(0);
		g.drawRect(i1, j1, k - 1, l - 1);
	}
	/**
	 * i is the first visible index, j the visible row count, k the highlighted row within the
	 * window, ai indices drawn in red.
	 */
	public void drawList(Graphics g, String as[], int i, int j, int k, int ai[])
	{
		g.setColor(192, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 255, 0);
		g.fillRect(0, 0, screenWidth, lineHeight);
		g.setColor(0);
		g.drawString(title, 0, 0, Graphics.LEFT | Graphics.TOP);
		int l = lineHeight;
		boolean flag = false;
		// With the default title and fewer items than rows, text is centred vertically and no row
		// is highlighted.
		if (title.equals("\u63D0\u793A") && as.length < j)
		{
			flag = true;
			l += ((bottomY - lineHeight * as.length) - lineHeight) / 2;
		}
		for (int i1 = 0; i1 < j; i1++)
		{
			int j1 = i + i1;
			if (j1 < 0)
			{
				j1 = 0;
			}
			if (j1 > as.length - 1)
			{
				break;
			}
			boolean flag1 = false;
			if (i1 != k || flag)
			{
				for (int l1 = 0; l1 < ai.length; l1++)
				{
					if (j1 != ai[l1])
					{
						continue;
					}
					flag1 = true;
					break;
				}

				if (flag1)
				{
					g.setColor(255, 0, 0);
				}
			}
			else
			{
				g.setColor(0, 0, 255);
				g.fillRect(0, l, screenWidth, lineHeight);
				g.setColor(255, 255, 255);
			}
			g.drawString(as[j1], 0, l, Graphics.LEFT | Graphics.TOP);
			if (i1 == k || flag1)
			{
				g.setColor(0);
			}
			l += lineHeight;
		}

		drawScrollArrows(g, i, j, as.length);
	}

	/**
	 * Up arrow shows when rows are hidden above, down arrow when i + j < k.
	 */
	public void drawScrollArrows(Graphics g, int i, int j, int k)
	{
		g.setColor(255, 0, 0);
		if (i > 0)
		{
			g.drawLine(screenWidth - 15, 0, screenWidth - 15, lineHeight - 1);
			g.drawLine(screenWidth - 15, 0, (screenWidth - 15) - 5, 5);
			g.drawLine(screenWidth - 15, 0, (screenWidth - 15) + 5, 5);
		}
		if (i + j < k)
		{
			g.drawLine(screenWidth - 5, 0, screenWidth - 5, lineHeight - 1);
			g.drawLine(screenWidth - 5, lineHeight - 1, (screenWidth - 5) - 5, (lineHeight - 1) - 5);
			g.drawLine(screenWidth - 5, lineHeight - 1, (screenWidth - 5) + 5, (lineHeight - 1) - 5);
		}
	}

	/**
	 * Defaults until initMetrics reads the real canvas size; shared by every instance.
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
