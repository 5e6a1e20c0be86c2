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

	public void setItems(String lines[])
	{
		items = lines;
		cursor = 0;
		topIndex = 0;
		title = "\u63D0\u793A";
	}

	// Splits the text into lines at line breaks and where it exceeds the screen width
	public void setText(String text)
	{
		if (text == null)
		{
			return;
		}



		try
		{

			Vector vector;
			vector = new Vector();

			int width = 0;
			int start = 0;
			int length = text.length();
			if (length == 0)
			{
			}
			else
			{
				String line = "";
				start = 0;
				width = 0;
				// width counts pixels since the line's start; a character that would exceed
				// screenWidth starts a new line at itself.
				for (int i = 0; i < length; i++)
				{
					String ch = null;
					if (i < length - 1)
					{
						ch = text.substring(i, i + 1);
					}
					else
					{
						ch = text.substring(i);
					}
					if (ch.equals("\n"))
					{
						line = null;
						if (i <= start)
						{
							line = "";
						}
						else
						{
							line = text.substring(start, i);
						}
						if (line != null)
						{
							vector.addElement(line);
						}
						width = 0;
						start = i + 1;
					}
					else if (i == length - 1)
					{
						// The last character also starts a new line when it would exceed screenWidth.
						if (i > start && width + font.stringWidth(ch) > screenWidth)
						{
							vector.addElement(text.substring(start, i));
							start = i;
						}
						line = text.substring(start);
						if (line != null)
						{
							vector.addElement(line);
						}
						break;
					}
					else
					{
						int charWidth = font.stringWidth(ch);
						if (width + charWidth <= screenWidth)
						{
							width += charWidth;
						}
						else
						{
							line = null;
							if (i <= start + 1)
							{
								line = "";
							}
							else
							{
								line = text.substring(start, i);
							}
							if (line != null)
							{
								vector.addElement(line);
							}
							width = charWidth;
							start = i;
						}
					}
				}

			}
			int count = vector.size();
			cursor = 0;
			topIndex = 0;
			title = "\u63D0\u793A";
			String lines[] = new String[count];
			for (int n = 0; n < count; n++)
			{
				lines[n] = (String) vector.elementAt(n);
			}

			items = lines;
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
