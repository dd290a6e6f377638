/*
 * Runs one full start from the agreement form to the login menu. It checks the exact order of
 * requests and samples a field from each of the eight tables to show every reader got to its end.
 * It also checks that the menu was drawn and that a key press reaches name entry. After stop it
 * checks that leaving sent 2000000.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Start-up: from the agreement form through the data load to the login menu, against the stand-in. */
public class StartupTest {

	@Test
	public void startsToLoginMenu() throws Exception {
		MidletHarness h = new MidletHarness().start();
		try {
			assertTrue(h.current() instanceof Form);
			assertEquals(Arrays.asList("Exit", "OK"), h.commands());
			h.command("OK");
			assertTrue("login menu shown", MidletHarness.waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene
					&& GameClient.scene.menuState == 1, 60000));
			// On an empty store the version request (/10) comes before the eight table requests.
			// toArray compares them in order, so an extra or reordered request fails the test.
			assertArrayEquals(new String[] { "8000000", "1000000/10", "1000000/1", "1000000/2", "1000000/3", "1000000/4",
					"1000000/5", "1000000/6", "1000000/7", "1000000/8" }, h.server.requests.toArray());

			// every table went through its reader to the end
			assertEquals(3, ItemRecord.records.length);
			assertEquals(3, UnitType.types.length);
			assertEquals("localhost", GameClient.serverNames[0]);
			assertEquals(1, Battle.levelLayouts.length);
			assertEquals(3, GameClient.groundTypes.length);
			// The cell size of 24 by 24 comes from the tile types table (request /4).
			assertEquals(24, UiSkin.cellWidth);
			assertEquals(24, UiSkin.cellHeight);
			assertEquals(2, GameClient.objectTypes.length);
			assertTrue(GameClient.mapObjectTypes[1].parts[9] != null);
			// -8 is the y offset the spell types table writes for each spell.
			assertEquals(-8, GameClient.spellTypes[1].altOffsetY);
			assertTrue(GameClient.itemTypes[2].image != null);

			BufferedImage shot = h.screenshot();
			Set<Integer> colours = new HashSet<Integer>();
			for (int y = 0; y < shot.getHeight(); y++)
				for (int x = 0; x < shot.getWidth(); x++)
					colours.add(shot.getRGB(x, y));
			// More than three distinct colours means more than a plain fill or a frame was drawn.
			assertTrue("menu drawn", colours.size() > 3);

			h.press(MidletHarness.DOWN);
			// Down then Fire picks the menu's second row, which must open name entry (menuState 3)
			// within 5 seconds.
			h.press(MidletHarness.FIRE);
			assertTrue("name entry of the login", MidletHarness.waitFor(() -> GameClient.scene.menuState == 3, 5000));
			// The harness's error list stays empty, so the game filed no error report during
			// start-up.
			assertTrue(h.server.errors.isEmpty());
		} finally {
			h.stop();
		}
		// Checked after stop, because 2000000 is sent only when the game is shut down.
		assertTrue("destroyApp told the server", h.server.requests.contains("2000000"));
	}
}
