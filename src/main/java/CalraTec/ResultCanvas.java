/*
 * Shows the stored high score in the middle of the screen, with a right soft key that returns to
 * the game canvas. The left item has an empty label, and selecting it does nothing.
 */
package CalraTec;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ResultCanvas extends MenuCanvas
{

	public ResultCanvas(Gold gold)
	{
		app = gold;
		initMetrics();
		emptyItem = new MenuItem("", 4, 1);
		backItem = new MenuItem("\u8fd4\u56de", 4, 2);
		setLeftItem(emptyItem);
		setRightItem(backItem);
	}

	public void paint(Graphics g)
	{
		try
		{
			if (font != null)
			{
				g.setFont(font);
			}

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, bottomY);
			// Centres two lines and a 10 px gap above the bar; with bottomY 188 and lineHeight 20,
			// y starts at 69.
			int y = (bottomY - lineHeight * 2 - 10) / 2;
			g.setColor(0);
			String s = "\u60A8\u7684\u7EAA\u5F55\u662F\uFF1A";
			g.drawString(s, (screenWidth - font.stringWidth(s)) / 2, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight + 10;
			g.setColor(255, 0, 0);
			s = app.highScore + "";
			g.drawString(s, (screenWidth - font.stringWidth(s)) / 2, y, Graphics.LEFT | Graphics.TOP);
			// Drawn last so the soft-key bar overlays the score area.
			super.paint(g);
		}
		catch (Exception _ex)
		{
		}
	}

	protected void keyPressed(int i)
	{
		if (handleSoftKey(i))
		{
			return;
		}
	}

	public void onItemSelected(MenuItem menuitem, Displayable d)
	{
		if (menuitem == backItem)
		{
			app.showMainScreen();
		}
		else
		{
			return;
		}
	}

	Gold app;
	MenuItem emptyItem;
	MenuItem backItem;
}
