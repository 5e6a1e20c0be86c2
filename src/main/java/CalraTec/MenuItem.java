/*
 * Pairs a soft-key label with an id; the middle constructor argument is not stored.
 */
package CalraTec;

public class MenuItem
{

	public MenuItem(String s, int i, int j)
	{
		label = "";
		id = 1;
		label = s;
		id = j;
	}

	public String label;
	public int id;
}
