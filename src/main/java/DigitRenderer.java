/*
 * Draws a number of up to five digits from a horizontal strip of digit glyphs, one digit cell at a
 * time. For each digit the clip is narrowed to a single cell and the whole strip is drawn shifted
 * left so only the wanted glyph falls inside; the clip is then set to the full screen size held in
 * SudokuCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitRenderer
{
	// digitImage is a strip of glyphs 1..9 followed by 0, each digitWidth wide
	public static void drawNumber(Graphics g, int x, int y, int digitWidth, int digitHeight, int number, Image digitImage)
	{
		// Each branch handles one digit count, so no leading zeros are drawn, and the leading
		// digit is never 0 there, so it needs no zero case; 100000 or more matches no branch and
		// draws nothing.
		if (number >= 10000 && number < 100000)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			// Shifting the strip left by (d - 1) * digitWidth puts glyph d inside the clip; anchor
			// 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(digitImage, x - (number / 10000 - 1) * digitWidth, y, 20);
			g.setClip(x + digitWidth, y, digitWidth, digitHeight);

			// Zero is the tenth glyph, so it uses a shift of 9 cells rather than (0 - 1) cells.
			if (number / 1000 % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth) - (number / 1000 % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 2, y, digitWidth, digitHeight);

			if (number / 100 % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth * 2) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth * 2) - (number / 100 % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 3, y, digitWidth, digitHeight);

			if (number / 10 % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth * 3) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth * 3) - (number / 10 % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 4, y, digitWidth, digitHeight);

			if (number % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth * 4) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth * 4) - (number % 10 - 1) * digitWidth, y, 20);
			}
		} else if (number >= 1000 && number < 10000)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			g.drawImage(digitImage, x - (number / 1000 - 1) * digitWidth, y, 20);
			g.setClip(x + digitWidth, y, digitWidth, digitHeight);

			if (number / 100 % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth) - (number / 100 % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 2, y, digitWidth, digitHeight);

			if (number / 10 % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth * 2) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth * 2) - (number / 10 % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 3, y, digitWidth, digitHeight);

			if (number % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth * 3) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth * 3) - (number % 10 - 1) * digitWidth, y, 20);
			}
		} else if (number >= 100 && number < 1000)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			// Example with digitWidth 10 and 305: the 3 draws the strip at x - 20, the 0 at x + 10
			// - 90, the 5 at x + 20 - 40.
			g.drawImage(digitImage, x - (number / 100 - 1) * digitWidth, y, 20);
			g.setClip(x + digitWidth, y, digitWidth, digitHeight);

			if (number / 10 % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth) - (number / 10 % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 2, y, digitWidth, digitHeight);

			if (number % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth * 2) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth * 2) - (number % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 3, y, digitWidth, digitHeight);
		} else if (number >= 10 && number < 100)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			g.drawImage(digitImage, x - (number / 10 - 1) * digitWidth, y, 20);
			g.setClip(x + digitWidth, y, digitWidth, digitHeight);

			if (number % 10 == 0)
			{
				g.drawImage(digitImage, (x + digitWidth) - digitWidth * 9, y, 20);
			} else
			{
				g.drawImage(digitImage, (x + digitWidth) - (number % 10 - 1) * digitWidth, y, 20);
			}

			g.setClip(x + digitWidth * 2, y, digitWidth, digitHeight);
		} else if (number >= 1 && number < 10)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			g.drawImage(digitImage, x - (number % 10 - 1) * digitWidth, y, 20);
		} else if (number < 1)
		{
			g.setClip(x, y, digitWidth, digitHeight);
			g.drawImage(digitImage, x - digitWidth * 9, y, 20);
		}

		// The caller's earlier clip is not restored; the clip always ends as the full screen.
		g.setClip(0, 0, SudokuCanvas.screenWidth, SudokuCanvas.screenHeight);
	}
}
