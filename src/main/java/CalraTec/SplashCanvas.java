/*
 * Shows two splash screens in turn and then hands control to the game. The first paint starts a
 * background thread that switches phase from 0 to 1 after 1.9 s, repainting to show the second
 * screen. After another 1.9 s it sets finished and calls showGame, which also clears the image
 * fields. Each pair of images is loaded lazily inside drawSplash the first time its phase is
 * painted.
 */
package CalraTec;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends MenuCanvas
	implements Runnable
{

	public SplashCanvas(Gold gold)
	{
		thread = null;

		menuImage = null;
		sloganImage = null;
		boxImage = null;
		figureImage = null;
		phase = 0;
		finished = false;

		app = gold;
		initMetrics();

	}

	private void drawSplash(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The first pair is loaded once; a load failure leaves the fields null, and the exception
		// from drawing them is caught in paint.
		if (menuImage == null)
		{
			try
			{
				menuImage = Image.createImage("/monternet.png");
				sloganImage = Image.createImage("/slogan.png");
				sloganWidth = sloganImage.getWidth();
				sloganHeight = sloganImage.getHeight();
				// The slogan is centred horizontally and placed below the vertically centred logo.
				sloganX = (screenWidth - sloganWidth) / 2;
				sloganY = ((screenHeight + menuImage.getHeight() + 10) - sloganHeight) / 2;

			}
			catch (Exception _ex)
			{
			}
		}
		// The second pair is loaded only once phase 1 is reached, so phase 0 pays for the first
		// pair alone.
		if (phase == 1 && boxImage == null)
		{
			try
			{
				boxImage = Image.createImage("/bbox50.png");
				figureImage = Image.createImage("/zhangShen.png");
				figureWidth = figureImage.getWidth();
				figureHeight = figureImage.getHeight();
				figureX = (screenWidth - figureWidth) / 2;
				figureY = (screenHeight + 30 - figureHeight) / 2;
				// Keeps the figure at least 57 px from the top on short screens.
				if (figureY < 57)
				{
					figureY = 57;
				}
			}
			catch (Exception _ex)
			{
			}
		}

		if (phase == 0)
		{
			g.drawImage(menuImage, (screenWidth - menuImage.getWidth()) / 2, (screenHeight - menuImage.getHeight() - 10 - sloganImage.getHeight()) / 2 - 5, Graphics.LEFT | Graphics.TOP);
			g.drawImage(sloganImage, sloganX, sloganY, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			g.drawImage(boxImage, 2, 2, Graphics.LEFT | Graphics.TOP);
			g.drawImage(figureImage, figureX, figureY, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void paint(Graphics g)
	{
		g.setFont(font);
		try
		{
			drawSplash(g);

			// Starts the timer thread on the first paint only; finished stops a new thread from
			// starting after the last phase.
			if (thread == null && !finished)
			{
				thread = new Thread(this);
				
				thread.start();
			}

		}
		catch (Exception _ex)
		{
		}

	}

	// Shows each splash screen for a while, then hands over to the game
	public void run()
	{
		try
		{
			while (!finished)
			{
				Thread.sleep(1900L);
				if (phase == 0)
				{
					phase = 1;
					repaintNow();
				}
				else if (phase == 1)
				{
					phase = 2;
					// finished ends the loop, so the second screen stays up for one more 1.9 s
					// sleep.
					finished = true;
				}
			}
		}
		catch (Exception _ex)
		{
		}
		// Runs even when the sleep is interrupted, so the game is still reached.
		app.showGame();
		// Dropping the reference lets the MIDlet release this canvas once showGame has cleared the
		// images.
		app = null;
		thread = null;
	}

	public void refresh(int i)
	{
		repaintNow();
	}

	Thread thread;
	Image menuImage;
	Image sloganImage;
	Image boxImage;
	Image figureImage;
	Gold app;
	int phase;
	boolean finished;
	int sloganWidth;
	int sloganHeight;
	int sloganX;
	int sloganY;
	int figureWidth;
	int figureHeight;
	int figureX;
	int figureY;

}
