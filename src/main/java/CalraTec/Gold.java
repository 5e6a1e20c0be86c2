/*
 * Runs the game as a MIDlet, switching the display between the splash, game, result and text
 * canvases. The field current records the last screen shown through showGame, showMainScreen or
 * showResult, so startApp and restoreCurrent can return to it. The high score is read from the
 * record store "JL" when the game canvas is first created in showGame. It is written back on exit
 * only when it exceeds the value last saved.
 */
package CalraTec;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Gold extends MIDlet
{

	public Gold()
	{
		recordStore = null;
		soundOn = true;
		splash = null;
		ready = false;
		result = null;
		current = null;
		text = null;
	}

	public void restoreCurrent()
	{
		if (current != null)
		{
			// keyCount is reset on every screen switch except showMessage.
			keyCount = 0;
			Display.getDisplay(this).setCurrent(current);
		}
	}

	public int keyCount;
	public void showResult()
	{
		if (result == null)
		{
			result = new ResultCanvas(this);
		}
		current = result;
		keyCount = 0;
		Display.getDisplay(this).setCurrent(result);
	}

	public void showMainScreen()
	{
		if (miner == null)
		{
			miner = new MinerCanvas(this);
		}
		current = miner;
		keyCount = 0;
		Display.getDisplay(this).setCurrent(miner);
	}

	public void showMessage(String message)
	{
		if (text == null)
		{
			text = new TextCanvas(this);
		}
		// current is left unchanged here, so restoreCurrent returns to the screen that was shown
		// before the message.
		text.setText(message);
		Display.getDisplay(this).setCurrent(text);
	}

	public void startApp()
	{
		if (splash == null)
		{
			splash = new SplashCanvas(this);
			Display.getDisplay(this).setCurrent(splash);
			return;
		}

		// On a resume before any game screen was recorded, the splash screen is shown again.
		if (current == null)
		{
			keyCount = 0;
			Display.getDisplay(this).setCurrent(splash);
			return;
		}
		else if (current != null)
		{
			Display.getDisplay(this).setCurrent(current);
			keyCount = 0;

			return;
		}

		showGame();
	}

	public void showGame()
	{
		if (miner == null)
		{
			miner = new MinerCanvas(this);
			// Runs only on the first creation of the game canvas, so a later call does not
			// overwrite a score gained in play.
			loadScore();

		}
		Display.getDisplay(this).setCurrent(miner);
		current = miner;
		keyCount = 0;

		// the splash images are no longer needed
		if (splash != null)
		{
			splash.menuImage = null;
			splash.sloganImage = null;
			splash.boxImage = null;
			splash.figureImage = null;
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		// Writes only when the score improved since the last load or save.
		if (savedScore < highScore)
		{
			saveScore();
		}
	}

	/**
	 * force plays the sound even when sound is switched off.
	 */
	public void playAlert(boolean force)
	{
		if (soundOn || force)
		{
			AlertType.INFO.playSound(Display.getDisplay(this));
		}
	}

	public void loadScore()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("JL", true);

			int recordId = -1;

			// A score is read only when the store holds exactly one record, which saveScore
			// ensures by rebuilding the store. A missing store or a text that does not parse
			// leaves highScore as it was.
			if(recordStore.getNumRecords() ==1 )
			{
				recordId = 1;
			}

			if (recordId != -1)
			{
				byte data[] = recordStore.getRecord(recordId);
				highScore = Integer.parseInt(new String(data));
				savedScore = highScore;
			}
		}
		catch (Exception _ex)
		{
		}


		// Closes in its own try, so a failure to read still releases the store.
		if (recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception _ex)
			{
			}
			recordStore = null;
		}

	}

	public void saveScore()
	{
		try
		{

			try
			{
				// Deleting the store first makes the new store's single record get id 1, which is
				// the id loadScore reads.
				RecordStore.deleteRecordStore("JL");
			}
			catch (Exception _ex)
			{
			}

			recordStore = RecordStore.openRecordStore("JL", true);
			String values[] =
			{
				highScore + ""
			};

			for (int i = 0; i < values.length; i++)
			{
				byte data[] = values[i].getBytes();
				recordStore.addRecord(data, 0, data.length);
			}

			// Reached only when the add succeeded, so a failed write is retried on the next exit.
			savedScore = highScore;

		}
		catch (Exception _ex)
		{
		}

		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception _ex)
		{
		}
		recordStore = null;
	}

	/**
	 * The name is ignored; the same alert plays, and only when soundOn is set.
	 */
	public void playMusic(String name)
	{
		playAlert(false);
	}
	public void quit()
	{

		if (miner != null)
		{
			miner.stopThread();
			miner = null;
		}



		// destroyApp(false) saves an improved score before the MIDlet ends.
		destroyApp(false);
		notifyDestroyed();

	}

	public int savedScore;
	public int highScore;
	public MinerCanvas miner;
	public RecordStore recordStore;
	boolean soundOn = true;

	public SplashCanvas splash = null;
	public boolean ready = false;
	public ResultCanvas result = null;
	public Displayable current = null;
	public TextCanvas text = null;




}
