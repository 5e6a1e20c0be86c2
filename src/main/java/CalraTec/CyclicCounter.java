/*
 * Holds a grid position, a kind and a phase counter that starts at a random value below modulus.
 */
package CalraTec;

public class CyclicCounter
{
	public CyclicCounter(int nx, int ny, int nkind, int nmodulus)
	{
		x = -1;
		y = -1;
		kind = -1;
		state = 0;
		modulus = 0;
		prevX = -1;
		prevY = -1;
		direction = 0;
		fromX = 0;
		fromY = 0;
		toX = 0;
		toY = 0;
		x = nx;
		y = ny;
		kind = nkind;
		modulus = nmodulus;
		state = RandomUtil.nextIndex(modulus);
	}

	public void advance()
	{
		// Wraps to zero on reaching modulus, so modulus must be positive.
		state = (state + 1) % modulus;
	}

	int state;
	int modulus;
	int prevX;
	int prevY;
	int x;
	int y;
	int kind;
	int direction;
	int fromX;
	int fromY;
	int toX;
	int toY;
}
