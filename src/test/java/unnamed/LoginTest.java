package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.waitFor;
import static unnamed.WorldTest.keys;

import org.junit.Test;

/** Log in with a wrong password, then with the right one, to the world map. */
public class LoginTest {

	@Test
	public void logsInAfterWrongPassword() throws Exception {
		MidletHarness h = new MidletHarness();
		h.server.account("Б", "2");
		try {
			h.start().command("OK");
			assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 1, 60000));
			keys(h, "DF"); // menu 1 "log in"
			keys(h, "DRFUULLLF"); // name "Б" (keyboard row 1, column 1), confirm (last row, column 8)
			keys(h, "RRFULLLLF"); // password "3", confirm
			assertTrue(waitFor(() -> "неверный пароль".equals(WorldTest.shown()), 10000));
			assertEquals(30, GameClient.scene.menuState);
			keys(h, "RFULLLF"); // password "2"
			assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
			assertEquals("Б", GameClient.map.playerName);
		} finally {
			h.stop();
		}
	}
}
