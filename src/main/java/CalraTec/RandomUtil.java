/*
 * Picks an index in [0, n) from one shared Random, turning negatives i into -(i+1); n <= 0 gives
 * 0.
 */
package CalraTec;

import java.util.Random;

public class RandomUtil
{

	public RandomUtil()
	{
	}

	public static int nextIndex(int n)
	{
		if (n <= 0)
		{
			return 0;
		}
		int i = random.nextInt();
		if (i < 0)
		{
			i = -(i + 1);
		}
		return i % n;
	}

	private static Random random = new Random();

}
