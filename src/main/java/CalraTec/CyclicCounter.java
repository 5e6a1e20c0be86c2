package CalraTec;

/**
 * Counter wrapping within [0, modulus), starting at a random position.
 */
public class CyclicCounter
{
	public CyclicCounter(int nstart, int nstep, int nend, int nmodulus)
	{
		start = -1;
		step = -1;
		endValue = -1;
		value = 0;
		modulus = 0;
		lastA = -1;
		lastB = -1;
		countA = 0;
		countB = 0;
		countC = 0;
		countD = 0;
		countE = 0;
		start = nstart;
		step = nstep;
		endValue = nend;
		modulus = nmodulus;
		value = RandomUtil.nextIndex(modulus);
	}

	public void advance()
	{
		// modulus must be non-zero, or this throws ArithmeticException.
		value = (value + 1) % modulus;
	}

	int value;
	int modulus;
	int lastA;
	int lastB;
	int start;
	int step;
	int endValue;
	int countA;
	int countB;
	int countC;
	int countD;
	int countE;
}
