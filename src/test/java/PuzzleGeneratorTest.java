/*
 * Loads PuzzleGenerator through the game's class loader and calls generate three times at each
 * level from 0 to 2. Each result is decoded one character at a time as char minus '0': 1 to 9 is a
 * hidden digit and 11 to 19 a given digit plus ten. The decoded grid is checked for valid rows,
 * columns and boxes, for exactly one solution of its givens by the backtracking counter solutions,
 * and for fewer givens at each higher level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PuzzleGeneratorTest {
    @Test
    public void givesValidGridWithUniqueSolutionAndFewerGivensPerLevel() throws Exception {
        Phone phone = Phone.start(176, 220, null);
        Class<?> generator = Class.forName("PuzzleGenerator", true, phone.canvas.getClass().getClassLoader());
        int[] givens = new int[3];
        String previous = "";
        for (int round = 0; round < 3; round++) {
            for (byte level = 0; level < 3; level++) {
                String puzzle = (String) Phone.call(generator, "generate", level);
                assertEquals(81, puzzle.length());
                // Consecutive puzzles must differ, across levels and rounds alike.
                assertNotEquals(previous, puzzle);
                previous = puzzle;
                int[] answer = new int[81];
                int[] clues = new int[81];
                for (int i = 0; i < 81; i++) {
                    int value = puzzle.charAt(i) - '0';
                    assertTrue(value >= 1 && value <= 19 && value != 10);
                    answer[i] = value % 10;
                    clues[i] = value > 10 ? value - 10 : 0;
                    givens[level] += value > 10 ? 1 : 0;
                }
                for (int unit = 0; unit < 9; unit++) {
                    Set<Integer> row = new HashSet<>(), col = new HashSet<>(), box = new HashSet<>();
                    for (int k = 0; k < 9; k++) {
                        row.add(answer[unit * 9 + k]);
                        col.add(answer[k * 9 + unit]);
                        // unit / 3 * 3 is the box's top row and unit % 3 * 3 its left column, and
                        // k walks the 3x3 block; e.g. unit 5 with k 4 reads row 4, column 7.
                        box.add(answer[(unit / 3 * 3 + k / 3) * 9 + unit % 3 * 3 + k % 3]);
                    }
                    // No set can hold more than 9 digits, so the sum minus 18 reaches 9 only when
                    // the row, the column and the box each hold all nine.
                    assertEquals(9, row.size() + col.size() + box.size() - 18);
                }
                assertEquals(1, solutions(clues, 0));
            }
        }
        // Givens are summed over all three rounds before levels are compared.
        assertTrue(givens[0] > givens[1] && givens[1] > givens[2]);
    }

    /** Counts the solutions of the givens, stopping at two. */
    static int solutions(int[] grid, int pos) {
        // Skips filled cells; reaching 81 means the grid is full, which counts as one solution.
        while (pos < 81 && grid[pos] != 0) {
            pos++;
        }
        if (pos == 81) {
            return 1;
        }
        int count = 0;
        // count < 2 ends the search once a second solution is found. Each tried digit is reset to
        // 0, so the clues array comes back unchanged.
        for (int d = 1; d <= 9 && count < 2; d++) {
            boolean fits = true;
            for (int k = 0; k < 9; k++) {
                int r = pos / 9, c = pos % 9;
                fits &= grid[r * 9 + k] != d && grid[k * 9 + c] != d && grid[(r / 3 * 3 + k / 3) * 9 + c / 3 * 3 + k % 3] != d;
            }
            if (fits) {
                grid[pos] = d;
                count += solutions(grid, pos + 1);
                grid[pos] = 0;
            }
        }
        return count;
    }
}
