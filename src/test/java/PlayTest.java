/*
 * Plays whole paths through a new game and checks both state and what is painted. Covers buying
 * the mission good and seeing it at home, a wrong good, weight and body size, furniture styles,
 * dressing, and the in-game menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {
	/** A new game, on from the first tip to the city. */
	static GameCanvas city() throws Exception {
		GameCanvas game = Game.menu(0);
		// Mission 0's tip has no pay gate, so one key reaches the city.
		Game.key(game, Canvas.KEY_NUM0);
		assertEquals(GameCanvas.CITY, game.state);
		return game;
	}

	@Test
	public void theMissionGoodBoughtInTheDepartmentStoreIsDrawnAtHome() throws Exception {
		GameCanvas game = city();
		Game.enter(game, 2);
		assertEquals(GameCanvas.SHOP, game.state);
		Game.action(game, Canvas.RIGHT, 3);
		assertEquals("家用设备", game.assets.itemNames[game.item]);
		Game.action(game, Canvas.FIRE, 1);
		assertEquals(1, game.mission);
		assertTrue(game.owned[0]);
		assertEquals(GameCanvas.TIP, game.state);
		Game.key(game, Canvas.KEY_NUM0);
		Game.enter(game, 3);
		assertEquals(GameCanvas.HOME, game.state);
		int[] row = GameConfig.rowTable[0];
		// The piece's top-left pixel appears 2 pixels inside its style-0 position from rowTable.
		assertEquals(Game.rgb(game.assets.groupImages[0], 0, 0), Game.pixel(game, row[1] + 2, row[2] + 2));
	}

	@Test
	public void aWrongGoodCompletesNothing() throws Exception {
		GameCanvas game = city();
		Game.enter(game, 1);	// the supermarket sells no household goods
		Game.action(game, Canvas.FIRE, 1);
		Game.key(game, GameCanvas.SOFT_RIGHT);
		Game.enter(game, 2);
		Game.action(game, Canvas.FIRE, 1);	// decorations, not household goods
		// Neither purchase matched mission 0's category, so nothing changed.
		assertEquals(0, game.mission);
		assertEquals(GameCanvas.SHOP, game.state);
		assertFalse(game.owned[0]);
	}

	@Test
	public void snacksChangeTheBodyUpToTheLargest() throws Exception {
		GameCanvas game = city();
		Game.enter(game, 0);
		Game.action(game, Canvas.RIGHT, 1);	// 30 each
		// Weights 30, 60, 90, 120, 150 and 180, divided by 50, give body sizes 0, 1, 1, 2, 2 and
		// 2. Each is compared by image width.
		int[] bodies = {0, 1, 1, 2, 2, 2};
		for (int i = 0; i < bodies.length; i++) {
			Game.action(game, Canvas.FIRE, 1);
			Image body = Image.createImage("/res/img/dress/player/0/" + bodies[i] + ".png");
			assertNotNull(game.assets.playerBase);
			assertEquals(body.getWidth(), game.assets.playerBase.getWidth());
		}
		assertEquals(180, game.weight);
		// Snack purchases never complete a mission.
		assertEquals(0, game.mission);
	}

	@Test
	public void upAndDownChangeTheStyleOfTheChosenPiece() throws Exception {
		GameCanvas game = Game.menu(0);
		Game.completeMission(game);
		Game.key(game, Canvas.KEY_NUM0);
		Game.enter(game, 3);
		// The only owned piece, 0, is selected on entry.
		assertEquals(0, game.piece);
		int before = Game.rgb(game.assets.groupImages[0], 0, 0);
		Game.action(game, Canvas.UP, 1);
		assertEquals(1, game.styles[0]);
		int[] row = GameConfig.rowTable[0];
		int after = Game.rgb(game.assets.groupImages[0], 0, 0);
		assertNotEquals(before, after);
		// Style 1 is drawn at rowTable columns 3 and 4.
		assertEquals(after, Game.pixel(game, row[3] + 2, row[4] + 2));
		Game.action(game, Canvas.DOWN, 2);
		// Down from 1 gives 0, then wraps to 2.
		assertEquals(2, game.styles[0]);
	}

	@Test
	public void aDressChosenAtHomeIsWornInTheShops() throws Exception {
		GameCanvas game = city();
		Game.enter(game, 3);
		Game.key(game, Canvas.KEY_NUM5);
		assertEquals(GameCanvas.DRESS, game.state);
		// Down picks part 1, and right sets its variant to 1.
		Game.action(game, Canvas.DOWN, 1);
		Game.action(game, Canvas.RIGHT, 1);
		assertArrayEquals(new int[] {0, 1, 0, 0}, game.dress);
		assertEquals(Game.rgb(Image.createImage("/res/img/dress/1/1/0.png"), 0, 0), Game.rgb(game.assets.dressBody, 0, 0));
		Game.key(game, GameCanvas.SOFT_RIGHT);
		assertEquals(GameCanvas.HOME, game.state);
		Game.key(game, GameCanvas.SOFT_RIGHT);
		Game.enter(game, 0);
		// The snack street shows the dress that was chosen at home.
		assertEquals(Game.rgb(Image.createImage("/res/img/dress/1/1/1.png"), 0, 0), Game.rgb(game.assets.dressBody, 0, 0));
	}

	@Test
	public void theInGameMenuReturnsHelpsLeavesAndExits() throws Exception {
		GameCanvas game = city();
		Game.key(game, GameCanvas.SOFT_LEFT);
		assertEquals(GameCanvas.GAME_MENU, game.state);
		Game.action(game, Canvas.FIRE, 1);
		assertEquals(GameCanvas.CITY, game.state);
		Game.key(game, GameCanvas.SOFT_LEFT);
		Game.action(game, Canvas.DOWN, 2);
		Game.action(game, Canvas.FIRE, 1);
		assertEquals(GameConfig.helpText, String.join("", game.lines));
		Game.key(game, Canvas.KEY_NUM0);
		// Any key on the help text goes back to the game menu, which is still on item 2.
		assertEquals(GameCanvas.GAME_MENU, game.state);
		Game.action(game, Canvas.UP, 1);
		// Item 1 returns to the main menu and unloads the city images.
		Game.action(game, Canvas.FIRE, 1);
		assertEquals(GameCanvas.MENU, game.state);
		assertNull(game.assets.cityBase);
		// menuIndex is still 0 from New game, so one step down reaches Continue, which reloads the
		// city.
		Game.action(game, Canvas.DOWN, 1);
		Game.action(game, Canvas.FIRE, 1);
		assertEquals(GameCanvas.CITY, game.state);
		assertNotNull(game.assets.cityBase);
		Game.key(game, GameCanvas.SOFT_LEFT);
		// The game menu reopens on item 0, so up wraps to item 3, exit.
		Game.action(game, Canvas.UP, 1);
		Game.action(game, Canvas.FIRE, 1);
		assertNotSame(game.app, MIDletBridge.getCurrentMIDlet());
	}
}
