/*
 * MIDlet that shows a SudokuCanvas on start and wraps platformRequest.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class syMid extends MIDlet
{
	private SudokuCanvas canvas = new SudokuCanvas(this);

	public void startApp()
	{
		// A restart after pause keeps whatever screen is already current.
		if (Display.getDisplay(this).getCurrent() == null)
		{
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	public final void openPlatformUrl(String url)
	{
		try
		{
			boolean result = this.platformRequest(url);
			System.out.println(result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
