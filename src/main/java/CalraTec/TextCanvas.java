package CalraTec;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text screen whose right soft key returns to the screen shown before it.
 */
public class TextCanvas extends MenuCanvas
{

	public TextCanvas(Gold gold)
	{
		items = new String[0];
		topIndex = 0;
		visibleCount = 6;
		cursor = 0;
		app = gold;
		emptyItem = new MenuItem("", 4, 1);
		backItem = new MenuItem("\u8FD4\u56DE", 4, 2);
		initMetrics();
		// Rows that fit between the title bar and the soft-key bar.
		visibleCount = (bottomY - lineHeight) / lineHeight;
		setLeftItem(emptyItem);
		setRightItem(backItem);
	}

	public void setItems(String as[])
	{
		items = as;
		cursor = 0;
		topIndex = 0;
		title = "\u63D0\u793A";
	}

	// Splits the text into lines at line breaks and where it exceeds the screen width
	public void setText(String s)
	{
		if (s == null)
		{
			return;
		}



		try
		{

			Vector vector;
			vector = new Vector();

			int j = 0;
			int k = 0;
			String s1 = "";
			int l = s.length();
			if (l == 0)
			{
			}
			else
			{
				String s2 = "";
				k = 0;
				j = 0;
				// Width j counts pixels since line start k; a character that would exceed
				// screenWidth starts a new line at itself.
				for (int i1 = 0; i1 < l; i1++)
				{
					String s4 = null;
					if (i1 < l - 1)
					{
						s4 = s.substring(i1, i1 + 1);
					}
					else
					{
						s4 = s.substring(i1);
					}
					if (s4.equals("\n"))
					{
						s2 = null;
						if (i1 <= k)
						{
							s2 = "";
						}
						else
						{
							s2 = s.substring(k, i1);
						}
						if (s2 != null)
						{
							vector.addElement(s2);
						}
						j = 0;
						k = i1 + 1;
					}
					else if (i1 == l - 1)
					{
						// The last character also starts a new line when it would exceed screenWidth.
						if (i1 > k && j + font.stringWidth(s4) > screenWidth)
						{
							vector.addElement(s.substring(k, i1));
							k = i1;
						}
						s2 = s.substring(k);
						if (s2 != null)
						{
							vector.addElement(s2);
						}
						break;
					}
					else
					{
						int l1 = font.stringWidth(s4);
						if (j + l1 <= screenWidth)
						{
							j += l1;
						}
						else
						{
							s2 = null;
							if (i1 <= k + 1)
							{
								s2 = "";
							}
							else
							{
								s2 = s.substring(k, i1);
							}
							if (s2 != null)
							{
								vector.addElement(s2);
							}
							j = l1;
							k = i1;
						}
					}
				}

			}
			int j1 = vector.size();
			cursor = 0;
			topIndex = 0;
			title = "\u63D0\u793A";
			String as[] = new String[j1];
			for (int k1 = 0; k1 < j1; k1++)
			{
				as[k1] = (String) vector.elementAt(k1);
			}

			items = as;
			return;




		}
		catch (Exception _ex)
		{
		}

	}

	public void paint(Graphics g)
	{
		g.setFont(font);
		drawList(g, items, topIndex, visibleCount, cursor, new int[0]);
		super.paint(g);
	}

	public void onItemSelected(MenuItem menuitem, Displayable d)
	{

		try
		{
			if (menuitem == backItem)
			{


				app.restoreCurrent();

			}

		}
		catch (Exception _ex)
		{
		}
	}

	/**
	 * UP and DOWN move the cursor, scrolling the text at either end.
	 */
	protected void keyPressed(int keyCode)
	{
		if (handleSoftKey(keyCode))
		{
			return;
		}
		int action = getGameAction(keyCode);
		if (action == UP)
		{
			if (items == null)
			{
				return;
			}
			if (cursor > 0)
			{
				cursor--;
				repaintNow();
			}
			else if (topIndex > 0)
			{
				topIndex--;
				repaintNow();
			}
		}
		else if (action == DOWN)
		{
			if (items == null)
			{
				return;
			}
			// Stops once the cursor is on the last item, so the view never scrolls past the end.
			if (topIndex + cursor >= items.length - 1)
			{
				return;
			}
			if (cursor < visibleCount - 1)
			{
				cursor++;
			}
			else
			{
				topIndex++;
			}
			if (topIndex + cursor > items.length - 1)
			{
				cursor = items.length - 1 - topIndex;
			}
			repaintNow();
		}
	}

	String items[];
	Gold app;
	MenuItem emptyItem;
	MenuItem backItem;
	int topIndex;
	int visibleCount;
	int cursor;
}
