/**
 * Builds a random puzzle: a complete valid grid, then givens left so that the puzzle has exactly
 * one solution.
 */
public final class PuzzleGenerator
{
	// Givens aimed at for level 0, 1 and 2 (easy, medium, hard)
	private static final int[] GIVENS = {40, 32, 26};

	/**
	 * Returns 81 characters, row by row: '0' + d for a cell whose answer is d, and '0' + 10 + d for
	 * a given. Cells are emptied in random order while the solution stays unique, until the level's
	 * count of givens is reached or no further cell can go.
	 */
	public static String generate(byte level)
	{
		byte[] grid = new byte[81];
		fill(grid, 0);
		byte[] puzzle = new byte[81];
		System.arraycopy(grid, 0, puzzle, 0, 81);

		int[] order = new int[81];
		for (int i = 0; i < 81; i++)
		{
			order[i] = i;
		}
		for (int i = 80; i > 0; i--)
		{
			int j = SudokuCanvas.randomInt(0, i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}

		int givens = 81;
		for (int i = 0; i < 81 && givens > GIVENS[level]; i++)
		{
			byte kept = puzzle[order[i]];
			puzzle[order[i]] = 0;
			if (countSolutions(puzzle, 0, 2) == 1)
			{
				givens--;
			} else
			{
				puzzle[order[i]] = kept;
			}
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 81; i++)
		{
			sb.append((char) ('0' + grid[i] + (puzzle[i] != 0 ? 10 : 0)));
		}
		return sb.toString();
	}

	// Fills the empty cells from pos on with digits in random order; false when none fits
	private static boolean fill(byte[] grid, int pos)
	{
		if (pos == 81)
		{
			return true;
		}
		int start = SudokuCanvas.randomInt(0, 9);
		for (int k = 0; k < 9; k++)
		{
			byte d = (byte) ((start + k) % 9 + 1);
			if (fits(grid, pos, d))
			{
				grid[pos] = d;
				if (fill(grid, pos + 1))
				{
					return true;
				}
			}
		}
		grid[pos] = 0;
		return false;
	}

	// Counts the solutions of grid from pos on, stopping at limit
	private static int countSolutions(byte[] grid, int pos, int limit)
	{
		while (pos < 81 && grid[pos] != 0)
		{
			pos++;
		}
		if (pos == 81)
		{
			return 1;
		}
		int count = 0;
		for (byte d = 1; d <= 9 && count < limit; d++)
		{
			if (fits(grid, pos, d))
			{
				grid[pos] = d;
				count += countSolutions(grid, pos + 1, limit - count);
			}
		}
		grid[pos] = 0;
		return count;
	}

	// True when d is not yet in the row, column or 3x3 box of cell pos
	private static boolean fits(byte[] grid, int pos, byte d)
	{
		int row = pos / 9;
		int col = pos % 9;
		int box = (row - row % 3) * 9 + col - col % 3;
		for (int i = 0; i < 9; i++)
		{
			if (grid[row * 9 + i] == d || grid[i * 9 + col] == d || grid[box + i / 3 * 9 + i % 3] == d)
			{
				return false;
			}
		}
		return true;
	}
}
