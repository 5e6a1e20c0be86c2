package CalraTec;

import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does and presses its keys, as a player would.
 */
class Phone
{

	/**
	 * These are the raw key codes the emulator takes for the left and right soft keys.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	/**
	 * Launches Gold in the emulator, with the record stores of an earlier launch when stores is
	 * not null, and waits until the splash hands over to the game screen.
	 */
	static Gold launch(RecordStoreManager stores)
	{
		Headless.main(new String[] { "--usesystemclassloader", "CalraTec.Gold" });
		// The manager is swapped in after Headless.main, once the emulator exists.
		if (stores != null)
		{
			((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
		}
		final Gold gold = (Gold) MIDletBridge.getCurrentMIDlet();
		waitFor("the game screen", () -> showing(gold) instanceof MinerCanvas);
		return gold;
	}

	/** Starts a run from the start screen (or practice) and takes the ghosts off the level. */
	static MinerCanvas play(Gold gold, boolean practice)
	{
		MinerCanvas miner = gold.miner;
		press(gold, practice ? LEFT_SOFT : RIGHT_SOFT);
		if (practice)
		{
			// Practice is pop-up entry 0, so fire chooses it.
			press(gold, key(gold, Canvas.FIRE));
		}
		waitFor("a run", () -> miner.state == 1 && miner.practiceMode == practice);
		// Ghosts are removed so they cannot end a run by killing the bird.
		removeGhosts(miner);
		return miner;
	}

	static void removeGhosts(MinerCanvas miner)
	{
		for (int i = 0; i < miner.actors.length; i++)
		{
			if (miner.actors[i] != null && miner.actors[i].kind == 8)
			{
				miner.actors[i] = null;
			}
		}
	}

	static Displayable showing(Gold gold)
	{
		return Display.getDisplay(gold).getCurrent();
	}

	static int key(Gold gold, int gameAction)
	{
		return gold.miner.getKeyCode(gameAction);
	}

	/** Queues the key presses, in order, on the phone's event thread. */
	static void press(Gold gold, int... keys)
	{
		for (int k : keys)
		{
			MIDletBridge.getMIDletAccess(gold).getDisplayAccess().keyPressed(k);
		}
	}

	/** Presses a key in a run and waits until the game thread has taken it, whether it moved or not. */
	static void step(Gold gold, int gameAction)
	{
		press(gold, key(gold, gameAction));
		AtomicBoolean delivered = new AtomicBoolean();
		// callSerially runs after the queued key, and the cleared pressed flags show that the game
		// thread has consumed it.
		Display.getDisplay(gold).callSerially(() -> delivered.set(true));
		MinerCanvas m = gold.miner;
		waitFor("the key taken", () -> delivered.get() && !(m.upPressed || m.downPressed || m.leftPressed || m.rightPressed));
	}

	static String left(MenuCanvas canvas)
	{
		return canvas.leftItem == null ? null : canvas.leftItem.label;
	}

	static String right(MenuCanvas canvas)
	{
		return canvas.rightItem == null ? null : canvas.rightItem.label;
	}

	/** The best score as record store "JL" holds it, or null when there is none. */
	static String stored() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("JL", true);
		try
		{
			// Record 1 is the first id a record store hands out.
			return store.getNumRecords() == 0 ? null : new String(store.getRecord(1));
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		// On timeout, fail throws, which also ends the loop.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
			{
				fail("timed out waiting for " + what);
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				fail("interrupted");
			}
		}
	}
}
