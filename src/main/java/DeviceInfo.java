/*
 * Reads a compressed configuration resource and works out a two-digit device model code when
 * constructed. The constructor calls readResource, which loads the whole resource, expands it with
 * decompress and pulls one string out of the result. splitCaret then cuts that string at '^'
 * characters, and chosen tokens go into static fields. The model name comes from the
 * MIDlet-Description property and is looked up in a fixed list. Every construction overwrites the
 * static values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class DeviceInfo
{
	private static String channel;
	public static String appId;
	private static String channelId;
	/**
	 * Empty until a constructor runs; then the trimmed text after the last comma of
	 * MIDlet-Description, or the fallback model name.
	 */
	public static String deviceModel = "";

	public DeviceInfo(MIDlet midlet, String chId)
	{
		channelId = chId;

		String version = readResource("/sy.y");
		// The string must yield at least nine tokens, since index 8 is read; fewer throws
		// ArrayIndexOutOfBoundsException.
		String[] config = splitCaret(version);
		channel = config[1];
		Integer.parseInt(config[3]);
		config[4].compareTo("true");
		appId = config[8];

		String jadUrl = midlet.getAppProperty("MIDlet-Description");

		try
		{
			// With no comma, lastIndexOf gives -1, so the whole trimmed description is used; a
			// missing property gives null, and the NullPointerException lands in the catch.
			deviceModel = jadUrl.substring(jadUrl.lastIndexOf(',') + 1, jadUrl.length()).trim();
		} catch (Exception e)
		{
			deviceModel = "N7610";
		}

		String[] modelList =
				{
						"N7210", "N7610", "N7260", "N6101", "N7370", "N73", "E62", "V600", "E680", "E398", "E2", "V8", "L7", "K1", "K700C", "K506",
						"S700", "K300C", "D508", "D528", "E258", "D608", "L6", "N5500", "N6230i", "N95", "E61", "P318", "S1", "KG90N", "KG77", "S9"
				};

		// Starts at 1, the position of the fallback model, so an unknown name maps to "01".
		int modelIndex = 1;
		for (int i = 0; i < modelList.length; i++)
		{
			if (deviceModel.equals(modelList[i].trim()))
			{
				modelIndex = i;
			}
		}

		String modelCode;
		// Pads to two digits: index 5 gives "05", index 23 gives "23".
		if (modelIndex < 10)
		{
			modelCode = new StringBuffer().append("0").append(modelIndex).toString();
		} else
		{
			modelCode = new StringBuffer().append("").append(modelIndex).toString();
		}

		String simNumber = new StringBuffer().append("J 26901").append(channelId).append(modelCode).toString();

		if (channel.trim().equals("1\u5143"))
		{
			String wireless = new StringBuffer().append("X 84601").append(channelId).append(modelCode).toString();
		}
	}

	private static String readResource(String resourcePath)
	{
		// Shadows the static field; null is returned if any step throws before the final read.
		String channelId = null;
		InputStream is = null;
		int size = 0;

		try
		{
			is = "".getClass().getResourceAsStream(resourcePath);

			// The stream length is unknown, so the resource is read once to count bytes and then
			// reopened to fill an exact-size array.
			while (is.read() != -1)
			{
				size++;
			}
			is.close();

			byte[] data = new byte[size];
			is = "".getClass().getResourceAsStream(resourcePath);
			new DataInputStream(is).readFully(data);
			is.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			decompress(bais, baos);

			byte[] decompressed = baos.toByteArray();
			bais.close();
			baos.close();

			bais = new ByteArrayInputStream(decompressed);
			DataInputStream dis = new DataInputStream(bais);

			// The decoded data holds a UTF string, three bytes and a second UTF string; only the
			// second is returned.
			byte[] magic = new byte[3];
			dis.readUTF();
			dis.read(magic);
			channelId = dis.readUTF();
			dis.close();
			bais.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return channelId;
	}

	private static String[] splitCaret(String text)
	{
		// start marks the last '^' seen, with 0 doubling as none yet; text after the final '^' is
		// dropped, so "a^b^c" gives {"a", "b"}.
		int start = 0;
		int lastStart = 0;
		Vector tokens = new Vector();

		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '^')
			{
				tokens.addElement(new String(text.substring(start == 0 ? 0 : start + 1, i)));
				start = i;
			}
		}

		String[] result = new String[tokens.size()];
		for (int i = 0; i < tokens.size(); i++)
		{
			result[i] = (String) tokens.elementAt(i);
		}

		return result;
	}

	// LZSS decoder with a 4 KB ring buffer; returns the number of bytes written or -1
	private static int decompress(ByteArrayInputStream bais, ByteArrayOutputStream baos)
	{
		int currentLen = 0;
		int codePtr = 0;
		int copyStart = 0;
		int bytesWritten = 0;
		int flags = 0;
		byte[] pool = new byte[4113];
		int inPtr = 0;
		// Writing begins 18 bytes before the end of the 4096-byte ring, and each index is masked
		// with 4095 so it wraps.
		int outPtr = 4078;
		int mask = 0;

		while (true)
		{
			// Copies codePtr 0 through bytesWritten inclusive, that is the low nibble plus 3
			// bytes; reading the ring as it is written lets a reference overlap its own output.
			if (currentLen == 2 && codePtr <= bytesWritten)
			{
				byte b = pool[codePtr + copyStart & 4095];
				pool[outPtr++] = b;
				baos.write(b);
				outPtr &= 4095;
				codePtr++;
				inPtr++;
				continue;
			}

			// After OR with 65280 the high byte is all ones, so bit 8 turns 0 only once eight
			// control bits are used up, and a new control byte is read.
			if (((flags >>>= 1) & 256) == 0)
			{
				int nextByte = bais.read();
				if (nextByte == -1)
				{
					break;
				}
				flags = nextByte | 65280;
			}

			if ((flags & 1) == 1)
			{
				int b = bais.read();
				if (b != -1)
				{
					pool[outPtr++] = (byte) b;
					outPtr &= 4095;
					baos.write((byte) b);
					inPtr++;
					currentLen = 1;
					continue;
				}
			} else
			{
				int b1 = bais.read();
				if (b1 != -1)
				{
					int b2 = bais.read();
					if (b2 != -1)
					{
						// Example: b1 = 0x10, b2 = 0x23 gives offset 0x210 and bytesWritten 5, so
						// six bytes are copied.
						copyStart = b1 | (b2 & 240) << 4;
						bytesWritten = (b2 & 15) + 2;
						codePtr = 0;
						currentLen = 2;
						continue;
					}
				}
			}
			break;
		}

		if (inPtr == 0)
		{
			return -1;
		}

		return inPtr;
	}
}
