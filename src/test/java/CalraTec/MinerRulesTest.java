/*
 * Checks MinerCanvas rules one at a time on level 1. Each test edits grid cells and actors around
 * the bird and then presses a key with Phone.step, which returns only after the game thread has
 * taken the key, even when the bird does not move. Some rules are called directly instead of
 * through keys: hasGhostNear, settleBoulders, dropBoulderDiagonal, moveActor and loadLevel. Ghosts
 * are removed by Phone.play, so each test adds only the ghosts it needs.
 */
package CalraTec;

import static CalraTec.Phone.LEFT_SOFT;
import static CalraTec.Phone.step;
import static CalraTec.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The rules of MinerCanvas that the jobs rest on, on level 1 with the bird at (4,6) and no ghosts.
 */
public class MinerRulesTest
{

	@Test
	public void theBirdTakesGoldDigsAndCrossesEmptyCellsButNotRockOrTheBorder()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, true);
		byte[][] grid = miner.grid;
		// Puts gold code 4 with a matching actor at (3,6), dirt code 1 at (2,6) and an empty cell
		// at (1,6), so three LEFT presses cross all three kinds of cell.
		grid[3][6] = 4;
		miner.actors[15] = new CyclicCounter(3, 6, 4, 4);
		grid[2][6] = 1;
		grid[1][6] = 0;
		step(gold, Canvas.LEFT);
		waitFor("the gold taken", () -> miner.score == 10 && miner.nowLeft == 3);
		// Taking the gold also removes its actor from the slot.
		assertNull(miner.actors[15]);
		step(gold, Canvas.LEFT);
		step(gold, Canvas.LEFT);
		waitFor("dirt and an empty cell crossed", () -> miner.nowLeft == 1);
		assertEquals(0, grid[2][6]);
		assertEquals(0, grid[3][6]);
		// With rock above and dirt below the bird at (1,6), LEFT runs into the border column and
		// UP into rock, so only DOWN moves it.
		grid[1][5] = 6;
		grid[1][7] = 1;
		step(gold, Canvas.LEFT);
		step(gold, Canvas.UP);
		step(gold, Canvas.DOWN);
		waitFor("a step down", () -> miner.nowTop == 7);
		assertEquals(1, miner.nowLeft);
		assertEquals(10, grid[1][7]);
	}

	@Test
	public void theBirdPushesASingleBoulderSidewaysIntoAnEmptyCellOnly()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, true);
		byte[][] grid = miner.grid;
		// A boulder to the right of the bird with an empty cell beyond it; dirt above the boulder
		// and below the target cell keeps either from falling during the push.
		grid[5][6] = 5;
		grid[6][6] = 0;
		grid[5][5] = grid[6][7] = 1;
		step(gold, Canvas.RIGHT);
		waitFor("the boulder pushed", () -> miner.nowLeft == 5);
		assertEquals(5, grid[6][6]);
		assertEquals(10, grid[5][6]);
		// behind takes the values 5 and then 1, a second boulder and then dirt behind the first,
		// and after 1 - 4 the loop ends; each time the push must leave both cells unchanged.
		for (byte behind = 5; behind >= 1; behind -= 4)
		{
			grid[7][6] = behind;
			// The RIGHT must not move the bird, so the LEFT after it starts from column 5, and the
			// wait for column 4 shows that the bird never stepped onto the boulder.
			step(gold, Canvas.RIGHT);
			step(gold, Canvas.LEFT);
			waitFor("a step back", () -> miner.nowLeft == 4);
			assertEquals(5, grid[6][6]);
			assertEquals(behind, grid[7][6]);
			step(gold, Canvas.RIGHT);
			waitFor("a step beside the boulder", () -> miner.nowLeft == 5);
		}
		// Rock code 6 behind the boulder also blocks the push.
		grid[7][6] = 6;
		// Emptying (5,8), below the boulder at (5,7) under the bird, gives a downward push room;
		// the checks show DOWN still leaves that boulder in place.
		grid[5][8] = 0;
		step(gold, Canvas.RIGHT);
		step(gold, Canvas.DOWN);
		step(gold, Canvas.LEFT);
		waitFor("a step back", () -> miner.nowLeft == 4);
		assertEquals(5, grid[6][6]);
		assertEquals(5, grid[5][7]);
		assertEquals(0, grid[5][8]);
	}

	@Test
	public void aBoulderFallsIntoTheCellTheBirdLeavesAndKillsABirdBelow()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		byte[][] grid = miner.grid;
		// A boulder above the bird, with dirt above the boulder and to the bird's left; stepping
		// LEFT empties (4,6), and the boulder falls into it and stops on the gem at (4,7).
		grid[4][5] = 5;
		grid[4][4] = grid[3][6] = 1;
		step(gold, Canvas.LEFT);
		waitFor("the boulder fallen", () -> grid[4][6] == 5 && grid[4][5] == 0);
		assertEquals(3, grid[4][7]);
		assertEquals(4, miner.lives);

		// A boulder above the bird's new cell (3,6); stepping DOWN empties that cell, and the
		// boulder falls onto the bird.
		grid[3][5] = 5;
		step(gold, Canvas.DOWN);
		// A changed grid array shows that the level was rebuilt after the death.
		waitFor("the bird crushed", () -> miner.lives == 3 && miner.grid != grid && miner.state == 1);
	}

	@Test
	public void aGhostOnOrBesideTheBirdKillsIt()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, false);
		// a ghost on a dirt cell beside the bird, walled in so it cannot move away
		miner.grid[6][6] = miner.grid[5][5] = 1;
		miner.actors[15] = new CyclicCounter(5, 6, 8, 2);
		waitFor("the bird killed", () -> miner.lives == 3);

		// The bird's own cell and its four straight neighbours must count as in reach, but not the
		// diagonal (5,7) or (6,6), two cells away.
		int[][] near = { { 4, 6 }, { 4, 5 }, { 4, 7 }, { 3, 6 }, { 5, 6 } };
		for (int[] cell : near)
		{
			assertTrue(hasGhostAt(miner, cell[0], cell[1]));
		}
		assertFalse(hasGhostAt(miner, 5, 7));
		assertFalse(hasGhostAt(miner, 6, 6));
	}

	/** Whether the bird at (4,6) is in reach of a lone ghost at (x,y). */
	static boolean hasGhostAt(MinerCanvas miner, int x, int y)
	{
		// A 16-slot actor array holding only this ghost is swapped in and the original restored
		// afterwards, so hasGhostNear sees no other actor.
		CyclicCounter[] actors = new CyclicCounter[16];
		actors[0] = new CyclicCounter(x, y, 8, 2);
		CyclicCounter[] saved = miner.actors;
		miner.actors = actors;
		boolean near = miner.hasGhostNear(4, 6);
		miner.actors = saved;
		return near;
	}

	@Test
	public void bouldersRollOffBouldersAndLandOnGhosts()
	{
		Gold gold = Phone.launch(null);
		MinerCanvas miner = Phone.play(gold, true);
		// the practice pop-up holds the game thread while the grid is set
		Phone.press(gold, LEFT_SOFT);
		waitFor("the pop-up", () -> miner.menuOpen);
		byte[][] grid = miner.grid;
		// Fills the inner 14 by 14 cells with dirt code 1, so only the cells set below are empty;
		// row and column 0 and 15 are left untouched.
		for (int x = 1; x < 15; x++)
		{
			for (int y = 1; y < 15; y++)
			{
				grid[x][y] = 1;
			}
		}
		// a column of two boulders over two empty cells and a ghost
		grid[12][2] = grid[12][3] = 5;
		grid[12][4] = grid[12][5] = 0;
		miner.actors[15] = new CyclicCounter(12, 5, 8, 2);
		// Both boulders drop two rows from (12,2) and (12,3); the lower one lands on the ghost's
		// cell and removes that actor.
		miner.settleBoulders(12, 4);
		assertEquals(0, grid[12][2]);
		assertEquals(0, grid[12][3]);
		assertEquals(5, grid[12][4]);
		assertEquals(5, grid[12][5]);
		assertNull(miner.actors[15]);

		// a boulder on a boulder rolls down-left, or down-right when the left is taken
		grid[8][3] = grid[8][4] = 5;
		grid[7][3] = grid[7][4] = 0;
		// On the first call (7,3) and (7,4) are empty, so the boulder rolls down-left to (7,4); on
		// the second call that cell is taken, so it rolls to (9,4).
		miner.dropBoulderDiagonal(8, 3);
		assertEquals(0, grid[8][3]);
		assertEquals(5, grid[7][4]);
		grid[8][3] = 5;
		grid[9][3] = grid[9][4] = 0;
		miner.dropBoulderDiagonal(8, 3);
		assertEquals(0, grid[8][3]);
		assertEquals(5, grid[9][4]);

		// ghosts walk into empty cells only, the border included
		CyclicCounter ghost = new CyclicCounter(0, 7, 8, 2);
		// With the direction it starts with, the ghost has no empty cell to step into; direction 1
		// moves it one row down to (0,8), so an empty border cell is open to ghosts.
		assertFalse(miner.moveActor(ghost));
		ghost.direction = 1;
		assertTrue(miner.moveActor(ghost));
		assertEquals(8, ghost.y);
	}

	@Test
	public void everyGemCellOnEveryLevelHasAGemActor()
	{
		MinerCanvas miner = Phone.launch(null).miner;
		// Each level is loaded in turn on the same canvas, and gem code 3 must match a gem actor
		// in both directions: every gem cell has an actor, and no gem actor sits on any other
		// cell.
		for (int level = 1; level <= 9; level++)
		{
			miner.level = level;
			miner.loadLevel();
			for (int x = 0; x < 16; x++)
			{
				for (int y = 0; y < 16; y++)
				{
					boolean actor = false;
					for (CyclicCounter c : miner.actors)
					{
						actor |= c != null && c.kind == 3 && c.x == x && c.y == y;
					}
					assertEquals("level " + level + " (" + x + "," + y + ")", miner.grid[x][y] == 3, actor);
				}
			}
		}
	}
}
