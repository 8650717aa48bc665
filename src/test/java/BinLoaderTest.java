/*
 * Checks that two offsets of main.bin hold different images, told apart by size. Also checks that
 * an absent resource and an offset past the end of face.bin both throw IOException. Game.app
 * starts the host first.
 */
import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BinLoaderTest {
	@Test
	public void eachOffsetHoldsItsOwnImageAndAMissingRecordThrows() throws Exception {
		Game.app();
		BinLoader loader = new BinLoader();
		Image first = loader.load("main.bin", 0);
		Image second = loader.load("main.bin", 265);
		assertNotEquals(first.getWidth() + "x" + first.getHeight(), second.getWidth() + "x" + second.getHeight());
		for (String[] missing : new String[][] {{"none.bin", "0"}, {"face.bin", "100000"}}) {
			try {
				loader.load(missing[0], Integer.parseInt(missing[1]));
				fail(missing[0] + " at " + missing[1]);
			} catch (IOException expected) {
			}
		}
	}
}
