/*
 * Checks the logo's hand-over to the title, and that any key leaves the title and swaps its images
 * for the menu's. Then checks each main menu item: new game, continue, sound, the three text
 * screens and exit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	@Test
	public void logoHandsOverToTheTitleAndAnyKeyOpensTheMenu() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() instanceof crazyShopping) {
			((crazyShopping) MIDletBridge.getCurrentMIDlet()).exitGame();	// so that the host starts it anew
		}
		LogoCanvas logo = Game.launch().logo;
		Image screen = Image.createImage(176, 220);
		Game.await(() -> logo.stage == 3);	// the splash is loaded
		logo.paint(screen.getGraphics());
		// The splash is drawn with its top-left corner at (22, 10).
		assertEquals(Game.rgb(logo.logoImage, 0, 0), Game.rgb(screen, 22, 10));
		crazyShopping app = Game.app();
		logo.paint(screen.getGraphics());	// its images are dropped now
		assertSame(app.game, app.display.getCurrent());
		assertEquals(GameCanvas.TITLE, app.game.state);
		assertEquals(Game.rgb(app.game.assets.mainImage, 0, 0), Game.pixel(app.game, 0, 0));
		Game.key(app.game, GameCanvas.SOFT_RIGHT);
		assertEquals(GameCanvas.MENU, app.game.state);
		// Leaving the title unloaded its face image, and the menu's images are now loaded.
		assertNull(app.game.assets.face);
		assertNotNull(app.game.assets.mainImages[2]);
	}

	@Test
	public void newGameShowsTheFirstTipWrappedWithoutItsMark() throws Exception {
		GameCanvas game = Game.menu(0);
		assertEquals(GameCanvas.TIP, game.state);
		assertTrue(game.inProgress);
		String tip = GameConfig.tipMessages[0];
		assertEquals(tip.substring(0, tip.indexOf('^')), String.join("", game.lines));
		// The tip needed wrapping, and the wrapping lost no character.
		assertTrue(game.lines.length > 1);
	}

	@Test
	public void continueWithNoGameInProgressLeavesTheMenu() throws Exception {
		GameCanvas game = Game.menu(1);
		assertEquals(GameCanvas.MENU, game.state);
		// Continue with no game in progress is ignored, and the cursor stays on it.
		assertEquals(1, game.menuIndex);
	}

	@Test
	public void soundTogglesItsMenuItem() throws Exception {
		GameCanvas game = Game.menu(2);
		assertEquals("声音：开", GameConfig.mainMenuItems[2]);
		assertTrue(GameCanvas.sound);
		// A second press turns sound off again, and the label follows.
		Game.action(game, Canvas.FIRE, 1);
		assertEquals("声音：关", GameConfig.mainMenuItems[2]);
		assertFalse(GameCanvas.sound);
	}

	@Test
	public void introHelpAndAboutShowTheirTextUntilAnyKey() throws Exception {
		String[] texts = {GameConfig.introText, GameConfig.helpText, GameConfig.aboutText};
		for (int i = 0; i < texts.length; i++) {
			GameCanvas game = Game.menu(3 + i);
			assertEquals(GameCanvas.TEXT, game.state);
			assertEquals(texts[i], String.join("", game.lines));
			Game.key(game, Canvas.KEY_STAR);
			assertEquals(GameCanvas.MENU, game.state);
		}
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		crazyShopping app = Game.app();
		Game.menu(6);
		// Exit ends the MIDlet, so the bridge no longer reports this instance as current.
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}
}
