/*
 * Replaces RandomUtil's private static random field by reflection with a Random whose nextInt
 * returns a fixed draw, and checks the index nextIndex makes from it. The original generator is
 * restored in finally, so later tests see it even if a check fails.
 */
package CalraTec;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

public class RandomUtilTest
{

	@Test
	public void nextIndexStaysWithinZeroToNMinusOne() throws Exception
	{
		Field field = RandomUtil.class.getDeclaredField("random");
		field.setAccessible(true);
		Random saved = (Random) field.get(null);
		// Integer.MIN_VALUE, the one int whose sign cannot be flipped, and 7 must each give index
		// 1 for n = 3.
		int[] draws = { Integer.MIN_VALUE, 7 };
		int[] wanted = { 1, 1 };
		try
		{
			for (int i = 0; i < draws.length; i++)
			{
				final int draw = draws[i];
				field.set(null, new Random()
				{
					public int nextInt()
					{
						return draw;
					}
				});
				assertEquals(wanted[i], RandomUtil.nextIndex(3));
			}
			// n = 0 must give 0 instead of throwing.
			assertEquals(0, RandomUtil.nextIndex(0));
		}
		finally
		{
			field.set(null, saved);
		}
	}
}
