/*
 * Tests of the chat share one logged-in session and the static GameClient state, so the name order
 * matters. The Form test leaves the canvas unfrozen. The send test puts two lines in
 * GameClient.chatLines, which still fit the box when the 20-line test starts with a scroll of 0.
 * The scroll test then takes its bottom limit from the chatHeight left by that test.
 * aWordLongerThanTheBoxIsCutIntoLinesThatFit and onlyCarriageReturnAndNewlineMakeOneBreak touch
 * only their own CharStream and WrappedText.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.waitFor;
import static unnamed.WorldTest.keys;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chat, in name order: the chat Form's presses while sending; a message sent from the Form
 * and from menu 32's list comes back into the chat; then the chat's 20-line window and scrolling.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

	/**
	 * One harness and one server account serve every test in the class, so a test sees whatever
	 * screen the one before it left.
	 */
	static MidletHarness h;

	@BeforeClass
	public static void logIn() throws Exception {
		h = new MidletHarness();
		h.server.account("Б", "2");
		h.start().command("OK");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 1, 60000));
		keys(h, "DFDRFUULLLFRFULLLF"); // log in as "Б" with password "2" (LoginTest)
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	@Test
	public void formDropsPressesWhileSending() throws Exception {
		GameClient.textScreen.show();
		// Showing the Form also freezes the game canvas, so the test waits for both before it
		// presses anything.
		assertTrue(waitFor(() -> h.current() == GameClient.textScreen.chatForm && GameClient.gameCanvas.frozen, 5000));
		GameClient.textScreen.sending = true; // as during a send
		h.command("Отправить");
		h.command("В меню");
		assertTrue(h.current() == GameClient.textScreen.chatForm);
		// While sending is set, neither command has any effect: the Form stays current and no
		// 1421000 request reaches the server.
		assertFalse(h.server.requests.contains("1421000"));
		GameClient.textScreen.sending = false;
		// Once the flag is cleared, the same command goes back to the canvas and unfreezes it.
		h.command("В меню");
		assertTrue(waitFor(() -> h.current() == GameClient.gameCanvas && !GameClient.gameCanvas.frozen, 5000));
	}

	@Test
	public void formSentMessageComesBackInTheChat() throws Exception {
		keys(h, "SDDF"); // main menu, "Чат"
		assertTrue(waitFor(() -> GameClient.scene.menuState == 32 && GameClient.paused, 5000));
		keys(h, "F"); // "Написать": the Form
		assertTrue(waitFor(() -> h.current() == GameClient.textScreen.chatForm, 5000));
		h.type("Введи сообщение", "Всем привет");
		h.command("Отправить");
		// The Form's chat text is matched in lower case, while chatLines[0] below keeps the case
		// as typed.
		assertTrue(waitFor(() -> h.text().endsWith("Чат\nб: всем привет\n"), 5000)); // the Form's chat text
		h.command("В меню");
		assertTrue(waitFor(() -> h.current() == GameClient.gameCanvas && !GameClient.gameCanvas.frozen, 5000));
		assertEquals("Б: Всем привет", GameClient.chatLines[0]);
		// The second row of menu 32 sends a ready-made message, which comes back as the next chat
		// line.
		keys(h, "DF"); // "(Привет!)"
		assertTrue(waitFor(() -> "Б: Привет!".equals(GameClient.chatLines[1]), 5000));
	}

	@Test
	public void aWordLongerThanTheBoxIsCutIntoLinesThatFit() {
		CharStream text = new CharStream();
		// The string is 55 letters with no space, so the layout can only keep each line within 100
		// px by splitting inside the word.
		text.addText("ооооооооооооооооооооооооооооооооооооооооооооооооооооооо", true);
		WrappedText wrapped = new WrappedText();
		wrapped.layout(text, 100, 1, GameClient.font);
		assertTrue(wrapped.lines.length > 1);
		for (int width : wrapped.lineWidths)
			assertTrue("line of " + width + " px in a 100 px box", width <= 100);
	}

	@Test
	public void onlyCarriageReturnAndNewlineMakeOneBreak() {
		CharStream text = new CharStream();
		text.addText("a\r\nb\n\nc", true);
		// "\r\n" gives a single break code, but the two "\n" in a row give two.
		assertEquals("[65, 600, 66, 600, 600, 67]", java.util.Arrays.toString(text.codes));
	}

	@Test
	public void keepsTheLast20LinesScrolledToTheBottom() throws Exception {
		assertEquals(0, GameClient.chatScroll); // two lines fit the box
		// The lines are added while holding the lock on chatMessages, and chatLoaded is set inside
		// it, so the client thread never reads a half-filled vector.
		synchronized (GameClient.chatMessages) { // as fetchMessages collects them
			for (int i = 0; i < 25; i++)
				GameClient.chatMessages.addElement("строка " + i);
			GameClient.chatLoaded = true;
		}
		// The Form's text lists the messages newest first.
		assertTrue(waitFor(() -> GameClient.textScreen.chatItem.getText().startsWith("\nстрока 24\nстрока 23\n"), 5000));
		assertEquals(19, GameClient.chatCount);
		// Of the 25 lines added, only the last 20 stay: строка 5 to строка 24.
		assertEquals("строка 5", GameClient.chatLines[0]);
		assertEquals("строка 24", GameClient.chatLines[19]);
		// The bottom scroll is the height of 20 lines of lineHeight + 1 px each, minus the info
		// box's inner height.
		assertEquals(20 * (GameClient.scene.lineHeight + 1) - MenuScreen.infoBox.innerHeight, GameClient.chatScroll);
	}

	@Test
	public void scrollStopsAtTopAndBottomInTheChatOnly() throws Exception {
		int step = GameClient.scene.lineHeight + 1, max = GameClient.chatHeight * step - MenuScreen.infoBox.innerHeight;
		// One pixel short of a step: L clamps the scroll at 0 instead of letting it go negative,
		// and R then moves one full step from there.
		GameClient.chatScroll = step - 1;
		keys(h, "L"); // up a line
		assertEquals(0, GameClient.chatScroll);
		keys(h, "R");
		assertEquals(step, GameClient.chatScroll);
		// One pixel below the bottom, R stops at max rather than going one step past it.
		GameClient.chatScroll = max - 1;
		keys(h, "R");
		assertEquals(max, GameClient.chatScroll);
		h.press(MidletHarness.SOFT_RIGHT); // "Назад": menu 0, where the keys leave the chat
		assertTrue(waitFor(() -> GameClient.scene.menuState == 0 && !GameClient.paused, 5000));
		// In menu 0, L no longer scrolls the chat.
		keys(h, "L");
		assertEquals(max, GameClient.chatScroll);
	}
}
