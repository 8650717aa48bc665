/*
 * Test helpers that start the MIDlet in the Headless host with an in-memory record store and wait
 * for its game canvas. They drive that canvas by calling keyPressed directly and painting into a
 * 176 by 220 offscreen image. Tests chain start or menu, then enter and completeMission, and read
 * fields and pixels after each step.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, as the emulator starts it, and plays it with
 * keys. Each key is followed by a paint into an Image, so every screen a test reaches is drawn.
 */
final class Game {
	private static Image screen;

	/** The running MIDlet, started again if an earlier test exited it; its logo may still show. */
	static crazyShopping launch() {
		if (!(MIDletBridge.getCurrentMIDlet() instanceof crazyShopping)) {
			// This only runs when no crazyShopping is current, for example after a test chose
			// Exit.
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "crazyShopping"});
		}
		return (crazyShopping) MIDletBridge.getCurrentMIDlet();
	}

	/** The running MIDlet, once its logo has handed over to the game. */
	static crazyShopping app() throws InterruptedException {
		crazyShopping app = launch();
		if (screen == null) screen = Image.createImage(176, 220);
		// Waits up to 200 x 50 ms, that is 10 seconds, for the logo to create app.game.
		for (int i = 0; i < 200 && app.game == null; i++) {
			Thread.sleep(50);	// the logo shows for some seconds, then starts the game
		}
		return app;
	}

	/** A fresh canvas from the MIDlet's own startNewGame, on the title. */
	static GameCanvas start() throws InterruptedException {
		crazyShopping app = app();
		// Stops the old canvas's repaint loop before startNewGame makes a new canvas.
		app.game.running = false;
		app.startNewGame();
		return app.game;
	}

	static void key(GameCanvas game, int keyCode) {
		game.keyPressed(keyCode);
		// Painting after every key makes a screen that fails to draw fail the test at once.
		game.paint(screen.getGraphics());
	}

	static void action(GameCanvas game, int action, int times) {
		for (int i = 0; i < times; i++) {
			key(game, game.getKeyCode(action));
		}
	}

	/** Title, then main menu item i. */
	static GameCanvas menu(int item) throws InterruptedException {
		GameCanvas game = start();
		key(game, Canvas.KEY_NUM0);
		// The fresh canvas has menuIndex 0, so item presses of DOWN reach item i.
		action(game, Canvas.DOWN, item);
		action(game, Canvas.FIRE, 1);
		return game;
	}

	/** In the city: moves the cursor onto place i and chooses it. */
	static void enter(GameCanvas game, int place) {
		// The cursor moves in STEP-pixel steps until it is inside the box. From (88, 100) to place
		// 2 at (8, 130), x goes 88, 80, 72, 64, 56 and y goes 100, 108, 116, 124, 132.
		int[] p = GameCanvas.PLACES[place];
		while (game.cursorX >= p[0] + GameCanvas.PLACE_W) action(game, Canvas.LEFT, 1);
		while (game.cursorX < p[0]) action(game, Canvas.RIGHT, 1);
		while (game.cursorY >= p[1] + GameCanvas.PLACE_H) action(game, Canvas.UP, 1);
		while (game.cursorY < p[1]) action(game, Canvas.DOWN, 1);
		key(game, Canvas.KEY_NUM5);
	}

	/** The colour drawn at (x, y) on the screen. */
	static int pixel(GameCanvas game, int x, int y) {
		game.paint(screen.getGraphics());
		return rgb(screen, x, y);
	}

	static int rgb(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so that colours compare as plain RGB.
		return rgb[0] & 0xFFFFFF;
	}

	/** From a mission tip: on to the city, into the shop that sells the mission's good, and buys it. */
	static void completeMission(GameCanvas game) {
		key(game, Canvas.KEY_NUM0);
		// For a -1 mission any purchase counts, so the supermarket (place 1) serves. Otherwise the
		// department store is searched rightward for up to 5 items.
		int goods = GameConfig.missionGoods[game.mission];
		enter(game, goods == -1 ? 1 : 2);
		for (int i = 0; i < 5 && goods != -1
				&& !game.assets.itemNames[game.item].equals(GameConfig.categoryNames[goods]); i++) {
			action(game, Canvas.RIGHT, 1);
		}
		action(game, Canvas.FIRE, 1);
	}

	/** Fires a form's command, as the phone does when its soft key is pressed. */
	static void command(Displayable form, String name) throws Exception {
		Field field = form.getClass().getDeclaredField(name);
		field.setAccessible(true);
		((CommandListener) form).commandAction((Command) field.get(form), form);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up silently after 5 seconds, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}
}
