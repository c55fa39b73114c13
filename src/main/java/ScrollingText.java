/*
 * Turns tagged text into wrapped lines with one colour per character and draws them at a vertical
 * scroll offset. setText strips the colour tags, builds a parallel colour list, wraps the plain
 * text with wrapLines and spreads the colours over the resulting lines. paint draws character by
 * character and then moves the offset. The scroll direction lives in static flags, so scrollUp,
 * scrollDown and stopScroll affect every instance at once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText
{
	private static char[] colorTags =
			{
					'<', '>'
			};
	private static char[] newlineChars =
			{
					'\n', 'n'
			};
	/**
	 * Index 0 colours untagged text; a tag digit picks one of these eight entries.
	 */
	private int[] colors =
			{
					0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x5590B2, 0x49F7F5, 0xFFFFFF
			};
	private String[] lines;
	private int[][] lineColors;
	private int totalHeight;
	private boolean finished = false;
	private int scrollSpeed = 3;
	private int scrollOffset;
	private int scrollPosition;
	private int lineHeight;
	private Font font;
	private static boolean scrollingUp;
	private static boolean scrollingDown;
	private int offset = 0;
	private int lineCount;

	public final void setText(String text, int maxWidth)
	{
		Vector colorVec = new Vector();
		Vector textVec = new Vector();

		char[] chars = text.toCharArray();
		int[] charColors = new int[chars.length];

		for (int i = 0; i < chars.length; i++)
		{
			// "<Ntext>" colours "text" with colors[N]
			if (chars[i] == colorTags[0])
			{
				// The character after '<' picks the colour; if it is not a digit 0 to 7, only the
				// '<' is dropped and scanning goes on.
				int colorIndex = chars[i + 1] - '0';
				if (colorIndex < 0 || colorIndex > this.colors.length - 1) continue;

				String rest = text.substring(i);
				int closeIdx = rest.indexOf(colorTags[1]);
				String content = rest.substring(2, closeIdx);

				// Moves i onto the closing '>', which the loop increment skips: for "<1ab>" at
				// index 0, content is "ab", i becomes 4, and the next pass reads index 5.
				i += content.length() + 2;

				char[] contentChars = content.toCharArray();
				for (int j = 0; j < contentChars.length; j++)
				{
					// Newlines get no colour because wrapLines drops them from the lines, keeping
					// one colour per drawn character.
					if (contentChars[j] != newlineChars[0])
					{
						colorVec.addElement(new int[] {this.colors[colorIndex]});
					}
				}

				textVec.addElement(content);
			} else if (chars[i] == newlineChars[0])
			{
				textVec.addElement("\n");
			} else
			{
				textVec.addElement(String.valueOf(chars[i]));
				colorVec.addElement(new int[] {this.colors[0]});
			}
		}

		String fullText = "";
		for (int i = 0; i < textVec.size(); i++)
		{
			fullText = fullText + textVec.elementAt(i);
		}

		String[] wrappedLines = wrapLines(fullText, maxWidth, '\n');

		this.lines = wrappedLines;
		this.lineColors = new int[this.lines.length][];

		int idx = 0;
		for (int i = 0; i < this.lines.length; i++)
		{
			char[] lineChars = this.lines[i].toCharArray();
			this.lineColors[i] = new int[lineChars.length];

			for (int j = 0; j < lineChars.length; j++)
			{
				// Relies on the colour list holding exactly one entry per character of all lines,
				// in order.
				int[] color = (int[]) colorVec.elementAt(idx);
				this.lineColors[i][j] = color[0];
				idx++;
			}
		}

		this.lineHeight = SudokuCanvas.fontHeight;
		this.font = SudokuCanvas.uiFont;

		if (this.lines.length > 0)
		{
			// Adds one extra line of height past the last line.
			this.totalHeight = (this.lines.length + 1) * this.lineHeight;
		}

		if (this.totalHeight <= 0)
		{
			this.totalHeight = this.lineHeight;
		}

		this.lineCount = this.lines.length;
	}

	public final void reset()
	{
		this.scrollOffset = 0;
		this.scrollPosition = 0;
	}

	public final void paint(Graphics g, int x, int y)
	{
		if (this.lines == null) return;

		for (int i = 0; i < this.lineCount; i++)
		{
			int charX = 0;
			try
			{
				for (int j = 0; j < this.lines[i].length(); j++)
				{
					char c = this.lines[i].charAt(j);
					if (this.lineColors != null)
					{
						g.setColor(this.lineColors[i][j]);
					}
					// Each character advances by its own font width; an exception ends only the
					// current line.
					g.drawChar(c, x + charX, y + i * this.lineHeight + this.scrollOffset, 0);
					charX += this.font.charWidth(c);
				}
			} catch (Exception e)
			{
			}
		}

		// Once text has scrolled up past totalHeight plus half a line, the offset resets: with
		// lineHeight 20 and three lines, totalHeight is 80, so below -90 it becomes -20.
		if (this.scrollOffset < -(this.totalHeight + this.lineHeight / 2))
		{
			this.scrollOffset = 0 - this.lineHeight;
			this.scrollPosition = 0;
		}

		// The offset changes after drawing, so it shows on the next paint; if both flags are set,
		// scrolling up wins.
		if (scrollingUp)
		{
			this.scrollOffset += this.scrollSpeed;
		} else if (scrollingDown)
		{
			this.scrollOffset -= this.scrollSpeed;
		}
	}

	public final void setScrollSpeed(int speed)
	{
		this.scrollSpeed = speed;
	}

	public static void scrollUp()
	{
		scrollingUp = true;
	}

	public static void scrollDown()
	{
		scrollingDown = true;
	}

	public static void stopScroll()
	{
		scrollingDown = false;
		scrollingUp = false;
	}

	private static String[] wrapLines(String text, int maxWidth, char delimiter)
	{
		int lineStart = 0;
		int lineLength = 0;
		int charWidth = 0;
		Vector lines = new Vector();

		// The appended newline lets the last line be flushed by the same split test.
		String wrappedText = text + '\n';

		for (int i = 0; i < wrappedText.length(); i++)
		{
			if (maxWidth != 0)
			{
				charWidth += SudokuCanvas.uiFont.charWidth(wrappedText.charAt(i));
			}

			if (wrappedText.charAt(i) == '\n' || charWidth > maxWidth)
			{
				lines.addElement(wrappedText.substring(lineStart, i));
				// After a width break the overflowing character starts the next line, and its width
				// is counted there; a newline is skipped instead. With maxWidth 0 only newlines split.
				lineStart = i;

				if (wrappedText.charAt(i) == '\n')
				{
					lineStart++;
				}

				charWidth = lineStart == i ? SudokuCanvas.uiFont.charWidth(wrappedText.charAt(i)) : 0;
			}
		}

		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
		{
			result[i] = (String) lines.elementAt(i);
		}

		return result;
	}
}
