/*
 * Drives the two pay gates through the SMS stub, which refuses every send unless allowSends lets a
 * set number through. Each test clears the saved flags, plays to the tip of mission 3 and presses
 * a key. It then works the ConfirmForm and RetryForm by firing their private commands.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class PayTest {
	crazyShopping app;

	@Before
	public void unpaid() throws Exception {
		app = Game.app();
		try {
			// The in-memory store lasts as long as the host, so flags from earlier tests must be
			// removed.
			RecordStore.deleteRecordStore("flags");
		} catch (Exception e) {	// none saved yet
		}
		org.microemu.cldc.sms.Connection.sent.removeAllElements();
		org.microemu.cldc.sms.Connection.allowSends(0);
	}

	/** Plays the first three missions, then presses a key on the tip of mission 3. */
	GameCanvas atTheFirstGate() throws Exception {
		GameCanvas game = Game.menu(0);
		for (int i = 0; i < 3; i++) {
			Game.completeMission(game);
		}
		// After three missions the canvas shows mission 3's tip, which is the first gate.
		assertEquals(GameCanvas.TIP, game.state);
		Game.key(game, Canvas.KEY_NUM0);
		return game;
	}

	/** The confirmation shown for the pay point, other than an earlier one (the display changes later). */
	ConfirmForm confirmation(GameCanvas game, int payPoint, ConfirmForm earlier) throws Exception {
		// Form changes happen on another thread, hence the wait. Passing earlier excludes a form
		// that was already seen.
		Game.await(() -> app.display.getCurrent() instanceof ConfirmForm && app.display.getCurrent() != earlier);
		assertEquals(GameCanvas.TIP, game.state);
		assertEquals(payPoint, game.payPoint);
		ConfirmForm form = (ConfirmForm) app.display.getCurrent();
		assertNotSame(earlier, form);
		assertEquals(game.prompt, ((StringItem) form.get(0)).getText());
		return form;
	}

	@Test
	public void refusedSendsLeadToTheRetryFormAndKeepTheGateShut() throws Exception {
		GameCanvas game = atTheFirstGate();
		ConfirmForm form = confirmation(game, 1, null);
		Game.command(form, "yesCommand");
		Game.await(() -> app.display.getCurrent() instanceof RetryForm);
		assertTrue(app.display.getCurrent() instanceof RetryForm);
		Game.command(app.display.getCurrent(), "backCommand");
		Game.await(() -> app.display.getCurrent() == form);
		// Back returns to the very same confirmation form.
		assertSame(form, app.display.getCurrent());
		Game.key(game, Canvas.KEY_NUM0);
		// A key on the tip shows a new form, because no flag was saved.
		confirmation(game, 1, form);
		assertFalse(GameCanvas.hasFlag("FPaid"));
	}

	@Test
	public void twoMessagesSentSaveTheFlagAndOpenTheGate() throws Exception {
		GameCanvas game = atTheFirstGate();
		org.microemu.cldc.sms.Connection.allowSends(2);
		Game.command(confirmation(game, 1, null), "yesCommand");
		Game.await(() -> GameCanvas.hasFlag("FPaid"));
		assertTrue(GameCanvas.hasFlag("FPaid"));
		assertEquals(2, org.microemu.cldc.sms.Connection.sent.size());
		for (Object message : org.microemu.cldc.sms.Connection.sent) {
			assertEquals("10000000", ((String[]) message)[0]);
		}
		Game.key(game, Canvas.KEY_NUM0);
		// With FPaid saved, the same key now leads to the city.
		assertEquals(GameCanvas.CITY, game.state);
	}

	@Test
	public void aRetryAfterOneGoodSendSendsOnlyTheMissingOne() throws Exception {
		GameCanvas game = atTheFirstGate();
		org.microemu.cldc.sms.Connection.allowSends(1);
		Game.command(confirmation(game, 1, null), "yesCommand");
		Game.await(() -> app.display.getCurrent() instanceof RetryForm);
		// Only one of the two messages got through before the refusal.
		assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
		org.microemu.cldc.sms.Connection.allowSends(5);
		Game.command(app.display.getCurrent(), "retryCommand");
		Game.await(() -> GameCanvas.hasFlag("FPaid"));
		assertTrue(GameCanvas.hasFlag("FPaid"));
		// The retry sends just the one missing message, two in all, although five were allowed.
		assertEquals(2, org.microemu.cldc.sms.Connection.sent.size());
	}

	@Test
	public void noRestartsTheGameOnAFreshCanvas() throws Exception {
		GameCanvas game = atTheFirstGate();
		Game.command(confirmation(game, 1, null), "noCommand");
		assertFalse(game.running);
		// No stops this canvas and replaces it with a new one on the title.
		assertNotSame(game, app.game);
		assertEquals(GameCanvas.TITLE, app.game.state);
	}

	@Test
	public void savedFlagsSkipTheirGatesAndTheSecondGateSavesItsOwn() throws Exception {
		GameCanvas.saveFlag("FPaid");
		GameCanvas game = atTheFirstGate();
		// The pre-saved flag opens the first gate without a form.
		assertEquals(GameCanvas.CITY, game.state);
		Game.key(game, GameCanvas.SOFT_RIGHT);
		// completeMission starts with a key on a tip, so the state is put back to TIP.
		game.state = GameCanvas.TIP;
		for (int i = 3; i < 6; i++) {
			Game.completeMission(game);
		}
		Game.key(game, Canvas.KEY_NUM0);
		org.microemu.cldc.sms.Connection.allowSends(2);
		// Mission 6's tip is the second gate, pay point 2.
		Game.command(confirmation(game, 2, null), "yesCommand");
		Game.await(() -> GameCanvas.hasFlag("SPaid"));
		assertTrue(GameCanvas.hasFlag("SPaid"));
		Game.completeMission(game);
		Game.completeMission(game);
		assertEquals(GameConfig.clearText, String.join("", game.lines));
		Game.key(game, Canvas.KEY_NUM0);
		assertEquals(GameCanvas.MENU, game.state);
		assertFalse(game.inProgress);
		// Missions 0 to 7 each granted their own piece. rowTable has more rows than there are
		// missions, so owned[8] stays false.
		assertTrue(game.owned[7]);
		assertFalse(game.owned[8]);
	}
}
