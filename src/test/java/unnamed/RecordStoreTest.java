/*
 * Tests a start on a record store left by an earlier run. A second start on the same store must
 * skip the table downloads, and a refresh that was cut short must be redone. The screen size and
 * player name saved in record 1 must be restored. A second harness takes the first one's records,
 * so both starts see one store. The tables live in static fields, so takeTables reads their sizes
 * and nulls them between starts; that way only what a start loads itself is compared.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

import gameserver.GameServer;

/** Start-up with a filled record store: the data cache read on a second start, and the saved screen size (record 1). */
public class RecordStoreTest {

	private static boolean loginMenu() throws InterruptedException {
		// The login menu counts as shown once the canvas draws GameClient.scene in menuState 1;
		// waitFor gives up after 60 seconds, and the assertion then fails.
		return MidletHarness.waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 1, 60000);
	}

	/** The sizes of the tables of requests 1000000/1 to /8, then empties them. */
	private static int[] takeTables() {
		int[] n = { ItemRecord.records.length, UnitType.types.length, GameClient.serverNames.length, GameClient.groundTypes.length,
				GameClient.objectTypes.length, GameClient.mapObjectTypes.length, GameClient.spellTypes.length, GameClient.itemTypes.length };
		// Without the nulling, tables left over from the first start would pass the comparison
		// even if the second start loaded nothing.
		ItemRecord.records = null;
		UnitType.types = null;
		GameClient.serverNames = null;
		GameClient.groundTypes = null;
		GameClient.objectTypes = null;
		GameClient.mapObjectTypes = null;
		GameClient.spellTypes = null;
		GameClient.itemTypes = null;
		return n;
	}

	@Test
	public void secondStartReadsTheCache() throws Exception {
		MidletHarness first = new MidletHarness().start();
		try {
			first.command("OK");
			assertTrue(loginMenu());
		} finally {
			first.stop();
		}
		int[] loaded = takeTables();
		MidletHarness second = new MidletHarness();
		// Sharing the records before start() means the second run opens the store the first one
		// wrote.
		second.records = first.records; // the same phone
		second.start();
		try {
			second.command("OK");
			assertTrue(loginMenu());
			// The exact list has no 1000000/1 to /8 entries, so every table came from the store
			// and none from the server.
			assertEquals(Arrays.asList("8000000", "1000000/10", "1000000/11"), second.server.requests);
			// Each cached table must have as many entries as the first start downloaded.
			assertArrayEquals(loaded, takeTables());
		} finally {
			second.stop();
		}
	}

	@Test
	public void refreshCutShortIsRedoneOnTheNextStart() throws Exception {
		// This reply writes only the int 1000001 and nothing after it, so the client's read runs
		// short and shows a dialog instead of finishing.
		GameServer server = ConnectionTest.unitSkinsReply((s, code, in, out) -> out.writeInt(1000001)); // ends before its count
		MidletHarness first = new MidletHarness("Base.FeastOfWar", server).start();
		try {
			first.command("OK");
			assertTrue(ConnectionTest.dialogShown());
		} finally {
			first.stop();
		}
		MidletHarness second = new MidletHarness();
		second.records = first.records;
		second.start();
		try {
			second.command("OK");
			assertTrue(loginMenu());
			// Table 4 is requested again, so the broken refresh was not kept as a complete cache.
			assertTrue(second.server.requests.contains("1000000/4"));
		} finally {
			second.stop();
		}
	}

	/** Starts the game with this screen size and name saved by the game itself, and presses OK on the agreement. */
	private static MidletHarness startWithSaved(int w, int h, String name) throws Exception {
		MidletHarness harness = new MidletHarness().start();
		GameClient.screenWidth = w;
		GameClient.screenHeight = h;
		GameClient.playerName = name;
		// The save runs while the agreement form is still shown; the OK on the next line lets
		// start-up go on and read record 1 back.
		GameClient.saveSettings();
		harness.command("OK");
		return harness;
	}

	@Test
	public void savedSettingsAreReadBack() throws Exception {
		MidletHarness h = startWithSaved(150, 130, "Игрок");
		try {
			byte[] record = h.records.openRecordStore("FeastOfWar", false).getRecord(1);
			// Record 1 holds 80 bytes: an int, the width, the height and the name in writeUTF
			// form, read here in that order.
			assertEquals(80, record.length);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			assertEquals(30003, in.readInt());
			assertEquals(150, in.readInt());
			assertEquals(130, in.readInt());
			assertEquals("Игрок", in.readUTF());
			assertTrue("no question when the saved size fits", loginMenu());
			assertEquals(150, GameClient.screenRect.width);
			assertEquals(130, GameClient.screenRect.height);
			assertEquals("Игрок", GameClient.playerName);
		} finally {
			h.stop();
		}
	}

	@Test
	public void largerSavedSizeYesKeepsIt() throws Exception {
		MidletHarness h = startWithSaved(320, 320, "");
		try {
			// 320 by 320 is taken as larger than the screen, so the game asks before using it and
			// offers only these two commands.
			assertEquals(Arrays.asList("Да", "Нет"), h.commands());
			assertTrue(h.text().contains("Установить более высокое разрешение?"));
			h.command("Да");
			assertTrue(loginMenu());
			assertEquals(320, GameClient.screenRect.width);
			assertEquals(320, GameClient.screenRect.height);
		} finally {
			h.stop();
		}
	}

	@Test
	public void largerSavedSizeNoTakesTheCanvas() throws Exception {
		MidletHarness h = startWithSaved(320, 320, "");
		try {
			h.command("Нет");
			assertTrue(loginMenu());
			// Answering no replaces the saved size with the canvas's own width and height.
			assertEquals(GameClient.gameCanvas.getWidth(), GameClient.screenRect.width);
			assertEquals(GameClient.gameCanvas.getHeight(), GameClient.screenRect.height);
		} finally {
			h.stop();
		}
	}
}
