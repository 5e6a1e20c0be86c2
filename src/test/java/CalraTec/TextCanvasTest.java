/*
 * Tests TextCanvas line breaking directly on a new canvas made for the launched MIDlet, and tests
 * its scrolling by key presses on the help screen opened from the start menu.
 */
package CalraTec;

import static CalraTec.Phone.LEFT_SOFT;
import static CalraTec.Phone.key;
import static CalraTec.Phone.press;
import static CalraTec.Phone.showing;
import static CalraTec.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The help screen breaks its text into lines and scrolls through them.
 */
public class TextCanvasTest
{

	@Test
	public void setTextBreaksAtLineBreaksAndAtTheScreenWidth()
	{
		Gold gold = Phone.launch(null);
		TextCanvas text = new TextCanvas(gold);
		// Each \n ends a line, so two in a row give an empty middle line.
		text.setText("ab\n\ncd");
		assertArrayEquals(new String[] { "ab", "", "cd" }, text.items);

		// A run of W with no break has to be split by width alone; joining the pieces back must
		// give the same text, so no character is lost or added at a break.
		String wide = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		text.setText(wide);
		assertTrue(text.items.length > 1);
		String joined = "";
		for (int i = 0; i < text.items.length; i++)
		{
			assertTrue(text.font.stringWidth(text.items[i]) <= MenuCanvas.screenWidth);
			joined += text.items[i];
		}
		assertEquals(wide, joined);
	}

	@Test
	public void upAndDownScrollWithinTheText()
	{
		Gold gold = Phone.launch(null);
		int up = key(gold, Canvas.UP), down = key(gold, Canvas.DOWN);
		// Opens the pop-up, moves to index 1 and picks it with FIRE, the same help entry JobsTest
		// reaches.
		press(gold, LEFT_SOFT, down, key(gold, Canvas.FIRE));
		waitFor("the help screen", () -> showing(gold) == gold.text);
		TextCanvas text = gold.text;
		int last = text.items.length - 1;
		// Five more presses than the last line index are sent, so the extra presses show the
		// position stops at the end; topIndex above 0 shows the view has scrolled.
		for (int i = 0; i < last + 5; i++)
		{
			press(gold, down);
		}
		waitFor("the last line", () -> text.topIndex > 0 && text.topIndex + text.cursor == last);
		// The same number of presses upward must bring both the view and the cursor back to the
		// first line and stop there.
		for (int i = 0; i < last + 5; i++)
		{
			press(gold, up);
		}
		waitFor("the first line", () -> text.topIndex == 0 && text.cursor == 0);
	}
}
