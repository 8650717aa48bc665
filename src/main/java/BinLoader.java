/*
 * Reads one PNG out of a packed resource: skips offset bytes, reads a big-endian int length, then
 * that many bytes, and decodes them. A missing file, an offset past the end or a truncated record
 * throws IOException, and the stream is always closed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 二進位圖片檔讀取類，檔中每個位置存放一筆：長度 (big-endian int) 加 PNG 資料
 */
final class BinLoader
{
	public final Image load(String name, int offset) throws IOException
	{
		InputStream in = getClass().getResourceAsStream("/" + name);	// 開啟資源檔
		if(in == null) throw new IOException("/" + name + " not found");
		DataInputStream data = new DataInputStream(in);
		try {
			if(data.skipBytes(offset) != offset) throw new IOException(name + ": no record at " + offset);
			byte[] png = new byte[data.readInt()];	// 讀入長度
			data.readFully(png);	// 讀入圖片資料
			return Image.createImage(png, 0, png.length);
		} finally {
			data.close();
		}
	}
}
