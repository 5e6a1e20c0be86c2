/*
 * Drives the Gold MIDlet through the headless emulator and checks each job from start to finish.
 * Most steps press keys with Phone.press and then poll with Phone.waitFor until the event and game
 * threads have acted on them. Each test launches a new MIDlet, and most then start a run with
 * Phone.play, which also clears the ghosts so the cells around the bird stay as set. Where a key
 * path would be long, a test writes canvas fields such as grid, actors, level or highScore
 * directly and lets the running game react to them. Saved best scores are read back from the
 * record store through Phone.stored.
 */
package CalraTec;

import static CalraTec.Phone.LEFT_SOFT;
import static CalraTec.Phone.RIGHT_SOFT;
import static CalraTec.Phone.key;
import static CalraTec.Phone.left;
import static CalraTec.Phone.press;
import static CalraTec.Phone.right;
import static CalraTec.Phone.showing;
import static CalraTec.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;

/**
 * One test for each job in JOBS.md, played through the keys.
 */
public class JobsTest
{

	/**
	 * Left soft key label of the start screen while no pop-up is open; tests compare against it to
	 * tell that the pop-up has closed.
	 */
	static final String MENU = "\u83dc\u5355";
	/**
	 * Right soft key label of the start screen, the key Phone.play presses to start a scoring run.
	 */
	static final String START = "\u95ef\u5173";

	@Test
	public void launchShowsTwoSplashesThenTheStartScreen()
	{
		// Launches directly rather than through Phone.launch, because Phone.launch returns only
		// once the game screen shows, too late to see either splash phase.
		Headless.main(new String[] { "--usesystemclassloader", "CalraTec.Gold" });
		Gold gold = (Gold) MIDletBridge.getCurrentMIDlet();
		SplashCanvas splash = gold.splash;
		// Each phase is caught by polling every 20 ms, so the phases must appear in this order and
		// each must last long enough to be seen before the 15 s deadline.
		waitFor("the first splash", () -> showing(gold) == splash && splash.phase == 0);
		waitFor("the second splash", () -> showing(gold) == splash && splash.phase == 1);
		waitFor("the start screen", () -> showing(gold) instanceof MinerCanvas);
		// State 0 is the start screen, the state later tests wait to return to.
		assertEquals(0, gold.miner.state);
	}

	@Test
	public void startScreenAnimatesTheLegendOverMenuAndStartKeys()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = gold.miner;
		// The frame number is recorded first, so the wait passes only once the animation has
		// advanced without any key being pressed.
		int frame = miner.gemFrame;
		waitFor("the next frame", () -> miner.gemFrame != frame);
		assertEquals(MENU, left(miner));
		assertEquals(START, right(miner));
	}

	@Test
	public void startMenuMovesTheHighlightAndOpensHelpRecordsAndCancel()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = gold.miner;
		// Key codes come from the canvas's own game-action mapping, so the test does not depend on
		// the emulated keypad layout.
		int up = key(gold, Canvas.UP), down = key(gold, Canvas.DOWN), fire = key(gold, Canvas.FIRE);
		press(gold, LEFT_SOFT);
		waitFor("the pop-up", () -> miner.menuOpen && "\u7ec3\u4e60".equals(left(miner)));
		// Down, down, up leaves the highlight on index 1, which checks that up moves back as well
		// as down moving forward.
		press(gold, down, down, up);
		waitFor("help on the left soft key", () -> miner.menuIndex == 1 && "\u5e2e\u52a9".equals(left(miner)));
		press(gold, fire);
		waitFor("the help screen", () -> showing(gold) == gold.text);
		// The help text must be longer than one screen, or TextCanvasTest would have nothing to
		// scroll.
		assertTrue(gold.text.items.length > gold.text.visibleCount);
		press(gold, RIGHT_SOFT);
		waitFor("the game screen", () -> showing(gold) == miner && !miner.menuOpen);

		// Three downs land on records only if the pop-up reopens on its first entry; the sound
		// toggle is reached with two downs and exit with five in the same way.
		press(gold, LEFT_SOFT, down, down, down);
		waitFor("records", () -> "\u7eaa\u5f55".equals(left(miner)));
		// Here the left soft key, not FIRE, picks the highlighted entry; both ways of choosing are
		// used across these tests.
		press(gold, LEFT_SOFT);
		waitFor("the records screen", () -> showing(gold) instanceof ResultCanvas);
		press(gold, RIGHT_SOFT);
		waitFor("the game screen", () -> showing(gold) == miner);

		press(gold, LEFT_SOFT, down, down, down, down);
		waitFor("cancel", () -> "\u53d6\u6d88".equals(left(miner)));
		press(gold, fire);
		waitFor("the pop-up closed", () -> !miner.menuOpen && MENU.equals(left(miner)));
		// RIGHT in an open pop-up closes it without choosing any entry.
		press(gold, LEFT_SOFT, key(gold, Canvas.RIGHT));
		waitFor("the pop-up closed by RIGHT", () -> !miner.menuOpen && MENU.equals(left(miner)));
	}

	@Test
	public void soundFollowsTheMenuAndTheStarKey()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = gold.miner;
		int down = key(gold, Canvas.DOWN);
		// Two downs from the first entry reach the sound toggle, whose label changes each time the
		// sound is switched.
		press(gold, LEFT_SOFT, down, down);
		waitFor("sound off offered", () -> "\u5173\u97f3\u6548".equals(left(miner)));
		press(gold, key(gold, Canvas.FIRE));
		waitFor("sound off", () -> !gold.soundOn && "\u5f00\u97f3\u6548".equals(left(miner)));
		// The pop-up stays open after the toggle with the same entry highlighted, so one more left
		// soft key press switches the sound back on.
		press(gold, LEFT_SOFT);
		waitFor("sound on", () -> gold.soundOn && "\u5173\u97f3\u6548".equals(left(miner)));
		// The star key switches the sound directly from the game screen, without going through the
		// pop-up.
		press(gold, Canvas.KEY_STAR);
		waitFor("sound off by the star key", () -> !gold.soundOn);
	}

	@Test
	public void exitSavesARisenBestScoreAndEndsTheMidlet() throws Exception
	{
		Gold gold = Phone.launch(null);
		int down = key(gold, Canvas.DOWN);
		// Writing the field directly gives exit a higher best score to save without playing for
		// it.
		gold.highScore = 120;
		press(gold, LEFT_SOFT, down, down, down, down, down);
		waitFor("exit", () -> "\u9000\u51fa".equals(left(gold.miner)));
		// The canvas is kept before exiting so its stopped flag can still be read after the MIDlet
		// has ended.
		MinerCanvas miner = gold.miner;
		press(gold, LEFT_SOFT);
		// The emulator's current MIDlet changes once this one has been destroyed.
		waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != gold);
		// The score is saved as its decimal text in the first record of the store.
		assertEquals("120", Phone.stored());
		assertTrue(miner.stopped);
	}

	@Test
	public void aRunStartsAtLevelOneWithFourLivesAndLeavesToTheStartScreen()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		assertEquals(1, miner.level);
		assertEquals(4, miner.lives);
		assertEquals(0, miner.score);
		// During a scoring run the right soft key offers to leave the run.
		assertEquals("\u79bb\u53bb", right(miner));
		press(gold, RIGHT_SOFT);
		waitFor("the start screen", () -> miner.state == 0 && MENU.equals(left(miner)) && START.equals(right(miner)));
	}

	@Test
	public void theBirdDigsOntoTheGemBelowIt()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		// The bird starts at (4,6), so one DOWN digs it onto the gem at (4,7), which is worth 30
		// points.
		press(gold, key(gold, Canvas.DOWN));
		waitFor("the gem taken", () -> miner.score == 30);
		assertEquals(7, miner.nowTop);
		// The bird's new cell reads 10 and the cell it left reads 0; MinerRulesTest checks the
		// same cell codes.
		assertEquals(10, miner.grid[4][7]);
		assertEquals(0, miner.grid[4][6]);
	}

	@Test
	public void theLastGemOpensTheDoorThatLeadsToTheNextLevel()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		int leftKey = key(gold, Canvas.LEFT), down = key(gold, Canvas.DOWN);
		// only two gems left: (3,6) beside the bird and (4,7) below it; the door at (4,8)
		for (int i = 0; i < miner.actors.length; i++)
		{
			// Removes every gem actor outside column 4, so the door opens only once the gems that
			// remain are taken.
			if (miner.actors[i] != null && miner.actors[i].kind == 3 && miner.actors[i].x != 4)
			{
				miner.actors[i] = null;
			}
		}
		// A new gem actor in the last slot, paired with gem code 3 written at the same cell (3,6)
		// next.
		miner.actors[15] = new CyclicCounter(3, 6, 3, 4);
		miner.grid[3][6] = 3;
		miner.grid[3][7] = 1;
		miner.grid[4][8] = 7;
		// LEFT takes the gem at (3,6) for 30 points, and RIGHT then walks back across the emptied
		// cell to column 4.
		press(gold, leftKey);
		waitFor("one gem taken", () -> miner.score == 30);
		press(gold, key(gold, Canvas.RIGHT));
		waitFor("back beside the last gem", () -> miner.nowLeft == 4);
		// The gem at (4,7) is still there, so the door must stay shut.
		assertFalse(miner.opening);
		// Taking the last gem sets opening, and a second DOWN steps onto the door code 7 at (4,8).
		press(gold, down);
		waitFor("the door open", () -> miner.opening);
		press(gold, down);
		waitFor("level 2", () -> miner.level == 2 && miner.state == 1);
		// Level 2 puts the bird in column 7.
		assertEquals(7, miner.nowLeft);

		// the door of level 9 is the last
		Phone.removeGhosts(miner);
		// Setting the level to 9 and forcing opening makes the next door the last one without
		// playing eight levels; the door is written at (7,8), below the bird's level-2 column.
		miner.level = 9;
		miner.opening = true;
		miner.grid[7][8] = 7;
		press(gold, down);
		// State 6 is the all-clear screen, and its right soft key returns to the start screen.
		waitFor("the all-clear screen", () -> miner.state == 6 && "\u8fd4\u56de".equals(right(miner)));
		press(gold, RIGHT_SOFT);
		waitFor("the start screen", () -> miner.state == 0);
	}

	@Test
	public void aDeathCostsALifeUntilNoneIsLeft() throws Exception
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		int score = miner.score;
		// With no way out, the bird dies without any key being pressed, which costs one life and
		// rebuilds the level with the bird back at (4,6).
		boxIn(miner);
		waitFor("a life lost", () -> miner.lives == 3 && miner.state == 1);
		assertEquals(4, miner.nowLeft);
		assertEquals(6, miner.nowTop);
		Phone.removeGhosts(miner);
		// With lives at 0, the next death ends the run in state 5 instead of rebuilding the level.
		miner.lives = 0;
		boxIn(miner);
		waitFor("game over", () -> miner.state == 5 && "\u8fd4\u56de".equals(right(miner)));
		// The game-over screen shows no left soft key label, only the right one.
		assertEquals("", left(miner));
		Thread.sleep(1000); // a player reads the screen before pressing the key
		press(gold, RIGHT_SOFT);
		waitFor("the start screen", () -> miner.state == 0 && START.equals(right(miner)));
	}

	/** Walls the bird in with rock. */
	static void boxIn(MinerCanvas miner)
	{
		// Uses the bird's current cell, so the bird must not be on the border, where x - 1 or y -
		// 1 would fall outside the grid.
		int x = miner.nowLeft, y = miner.nowTop;
		// Three sides get rock code 6, and the cell below gets boulder code 5, which the bird
		// cannot push downward, so no direction is open.
		miner.grid[x - 1][y] = miner.grid[x + 1][y] = miner.grid[x][y - 1] = 6;
		miner.grid[x][y + 1] = 5;
	}

	@Test
	public void theBestScoreFollowsTheRunAndTheNextLaunchReadsItBack() throws Exception
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		press(gold, key(gold, Canvas.DOWN));
		// The best score rises as soon as the gem is taken, not only when the run ends, and it is
		// saved at the same moment.
		waitFor("the gem taken", () -> miner.score == 30);
		assertEquals(30, gold.highScore);
		assertEquals("30", Phone.stored());

		// Keeping the emulator's store manager lets the next launch see what this launch saved.
		RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
		Gold next = Phone.launch(stores);
		assertNotSame(gold, next);
		// The new MIDlet reads the saved score back when it starts.
		assertEquals(30, next.highScore);
	}

	@Test
	public void practiceKeepsNoScoreAndItsMenuChangesLevel()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, true);
		int up = key(gold, Canvas.UP), down = key(gold, Canvas.DOWN), fire = key(gold, Canvas.FIRE);
		// In practice the right soft key restarts the level instead of leaving the run.
		assertEquals("\u91cd\u6765", right(miner));
		press(gold, down);
		waitFor("the gem taken", () -> miner.score == 30);
		// Practice leaves the best score at 0 even though the score reached 30.
		assertEquals(0, gold.highScore);
		// A death in practice rebuilds the level without costing a life, so lives stays at 4.
		boxIn(miner);
		waitFor("the level rebuilt", () -> miner.state == 1 && miner.nowTop == 6);
		assertEquals(4, miner.lives);

		press(gold, LEFT_SOFT);
		waitFor("next level on the left", () -> miner.menuOpen && "\u4e0b\u4e00\u5173".equals(left(miner)));
		press(gold, fire);
		// reloadPending going false shows that the rebuild for the new level has finished.
		waitFor("level 2", () -> miner.level == 2 && !miner.menuOpen && !miner.reloadPending);
		press(gold, LEFT_SOFT, down);
		waitFor("previous level", () -> "\u4e0a\u4e00\u5173".equals(left(miner)));
		press(gold, fire);
		waitFor("level 1", () -> miner.level == 1 && !miner.reloadPending);
		// Choosing the previous level while on level 1 opens the text screen instead of changing
		// the level.
		press(gold, LEFT_SOFT, down, fire);
		waitFor("no level before the first", () -> showing(gold) == gold.text);
		press(gold, RIGHT_SOFT);
		waitFor("back to the game", () -> showing(gold) == miner);

		int leftKey = key(gold, Canvas.LEFT);
		// Returning from the text screen leaves the pop-up open, so the first LEFT only closes it
		// and the second moves the bird.
		press(gold, leftKey);
		waitFor("the pop-up closed", () -> !miner.menuOpen);
		press(gold, leftKey);
		waitFor("a step left", () -> miner.nowLeft == 3);
		// The right soft key rebuilds the level, which puts the bird back in column 4.
		press(gold, RIGHT_SOFT);
		waitFor("the level rebuilt", () -> miner.nowLeft == 4);
		// This sequence ends on the entry that leaves practice and returns to the start screen.
		press(gold, LEFT_SOFT, up, down, down, down, fire);
		waitFor("the start screen", () -> miner.state == 0 && !miner.practiceMode);
	}

	@Test
	public void resumeShowsTheScreenThatWasShowingAndDestroySavesTheBestScore() throws Exception
	{
		Gold gold = Phone.launch(null);
		// The MIDletAccess lets the test call the lifecycle methods the way the phone would.
		MIDletAccess phone = MIDletBridge.getMIDletAccess(gold);
		int down = key(gold, Canvas.DOWN);
		press(gold, LEFT_SOFT, down, down, down, LEFT_SOFT);
		waitFor("the records screen", () -> showing(gold) instanceof ResultCanvas);
		phone.pauseApp();
		// Another screen is shown while the MIDlet is paused, so resuming has to put the records
		// screen back by itself.
		Display.getDisplay(gold).setCurrent(gold.splash);
		waitFor("another screen", () -> showing(gold) == gold.splash);
		phone.startApp();
		waitFor("the records screen again", () -> showing(gold) == gold.result);

		// Nothing has raised the best score yet, so destroying leaves the store empty; once the
		// field is raised, a second destroy saves it.
		phone.destroyApp(true);
		assertEquals(null, Phone.stored());
		gold.highScore = 75;
		phone.destroyApp(true);
		assertEquals("75", Phone.stored());
	}
}
