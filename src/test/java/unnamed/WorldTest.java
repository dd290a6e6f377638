package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.waitFor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gameserver.GameServer;

/**
 * Registering, then on the new player's world map walking and the main menu, in name order; before them
 * the map's rules: blocking, wrapping and the readers of the map reply.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	static MidletHarness h;

	@BeforeClass
	public static void toLoginMenu() throws Exception {
		h = new MidletHarness();
		h.server.account("А", "x"); // the name the new player asks for first
		h.start().command("OK");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 1, 60000));
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	/** Presses keys: Up, Down, Left, Right, Fire, Soft-left. */
	static void keys(MidletHarness h, String keys) throws InterruptedException {
		for (char c : keys.toCharArray())
			h.press(-1 - "UDLRFS".indexOf(c));
	}

	/** The text of the last message box. */
	static String shown() {
		StringBuilder s = new StringBuilder();
		for (int[] line : GameClient.mapScene.messageText.lines)
			for (int c : line)
				s.append((char) (c < 95 ? c + 32 : c + 945));
		return s.toString();
	}

	static DataInputStream data(Object... values) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (Object v : values)
			if (v instanceof String)
				out.writeUTF((String) v);
			else if (v instanceof Boolean)
				out.writeBoolean((Boolean) v);
			else
				out.writeInt((Integer) v);
		return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
	}

	@Test
	public void blockedByBlockedGroundOrSolidObject() throws IOException {
		Grid g = new Grid();
		g.load(data(3, 1, 0, 1, 0), null, 1); // the stand-in's skin 1 (water) is blocked
		g.load(data(1, 2, 0, 0), null, 2); // its object 0 is solid
		assertFalse(g.isBlocked(0, 0, GameClient.groundTypes, GameClient.objectTypes));
		assertTrue(g.isBlocked(1, 0, GameClient.groundTypes, GameClient.objectTypes));
		assertTrue(g.isBlocked(2, 0, GameClient.groundTypes, GameClient.objectTypes));
	}

	@Test
	public void gameMapReadsThePlayer() throws IOException {
		GameMap m = new GameMap(240, 240, 8, 12, 6, 5);
		m.load(data("Вася", 2, 30, 200, 500, 5, 10, 1, 0, 3, 8, 0, "привет", 1, 4, 1, 0, 2, 7, 9, // skill levels, offsets, inventory
				1, 0, 10, 2, // a troop: type, soldiers, look
				1, "Вожак", 0, 2, 5, 5, 0, 3, 3, 0, 0, true, false, 0, 0, 0)); // a character
		assertEquals(Arrays.asList("Вася", 500, 3, "привет"), Arrays.asList(m.playerName, m.gold, m.avatar, m.statusText));
		assertArrayEquals(new int[] { 7, 9 }, m.inventory);
		assertEquals(12, m.totalStrength()); // 10 soldiers, the character's 2 hp
		assertEquals("Вожак", ((CharacterData) m.units.elementAt(0)).name);
	}

	@Test
	public void gridReadsGroundObjectsPlacesAndCells() throws IOException {
		Grid g = new Grid();
		g.load(data(3, 2, 0, 1, 2, 2, 0, 1), null, 1); // 3 columns, 2 rows, row by row
		g.load(data(1, 2, 1, 0), null, 2);
		g.load(data(1, "Башня", 2, 1), null, 3);
		g.load(data(1, 0, 1, 1, 0, 41, "Колодец"), null, 4);
		assertEquals(3 * UiSkin.cellWidth, g.width);
		assertEquals(2, g.ground[0][1]);
		assertEquals(2, g.ground[2][0]);
		assertEquals(0, g.tiles[2][1]);
		assertEquals(-1, g.tiles[1][1]);
		assertEquals(Arrays.asList("Башня", 2, 1), Arrays.asList(Grid.entries[0].name, Grid.entries[0].col, Grid.entries[0].row));
		assertEquals(Arrays.asList(0, 1, 1, 41, "Колодец"), Arrays.asList(Grid.cells[0].col, Grid.cells[0].row, Grid.cells[0].type, Grid.cells[0].menu, Grid.cells[0].name));
	}

	@Test
	public void gridWrapsOnTorus() {
		Grid g = new Grid();
		g.width = 100;
		g.height = 80;
		int[] out = new int[2];
		g.wrapDelta(90, 70, 10, 5, 100, 80, out); // right across the edge, down across the edge
		assertArrayEquals(new int[] { 20, 15 }, out);
		assertEquals(20 * 20 + 15 * 15, g.distance(90, 70, 10, 5, 100, 80));
		Rect cam = new Rect(80, 0, 50, 50);
		g.toScreen(cam, 10, 30, 0, 0, out); // the copy right of the edge
		assertArrayEquals(new int[] { 30, 30 }, out);
		g.toScreen(cam, 79, 30, 7, 0, out); // a sprite reaching 7 px right still shows at -1
		assertEquals(-1, out[0]);
		assertFalse(g.isVisible(cam, 40, 30, 0, 0));
	}

	@Test
	public void play1RegisterTakenNameThenProposedOne() throws Exception {
		keys(h, "FDFDDF"); // menu 1 "new game", avatar 1 (menu 2), look 2 (menu 22)
		assertEquals(3, GameClient.scene.menuState);
		keys(h, "DFUULLF"); // name "А" (keyboard row 1, column 0), confirm (last row, column 8)
		keys(h, "RFULLLF"); // password "2", confirm: register
		assertTrue(waitFor(() -> "А1".equals(GameClient.playerName) && GameClient.scene.menuState == 3 && "Имя занято!".equals(shown()), 10000));
		keys(h, "ULLF"); // the proposed name, as menu 3 shows it
		keys(h, "RFULLLF");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
		GameServer.Account a = h.server.accounts.get("А1");
		assertEquals(Arrays.asList("2", 2, 1), Arrays.asList(a.password, a.look, a.avatar));
		assertEquals(Arrays.asList("А1", 1, 40), Arrays.asList(GameClient.map.playerName, GameClient.map.avatar, GameClient.grid.columns));
	}

	@Test
	public void play2HeroWalksStopsAtWaterAndWraps() throws Exception {
		GameMap map = GameClient.map;
		AiUnit goblins = GameClient.mapArmies.entries[0];
		int gx = goblins.posX, gy = goblins.posY;
		h.hold(MidletHarness.UP, 300);
		assertTrue(map.posY < 240);
		h.hold(MidletHarness.RIGHT, 2500);
		assertEquals(330, map.posX); // the hitbox (10 px, centred) ends 1 px before the lake at column 14
		assertEquals(map.posX - GameClient.screenRect.width / 2, GameClient.screenRect.x); // the camera follows
		map.setPosition(3, map.posY);
		h.hold(MidletHarness.LEFT, 400);
		assertTrue(map.posX > 900); // across the left edge to the right one
		assertTrue(goblins.posX != gx || goblins.posY != gy); // the armies walk their route
	}

	@Test
	public void play3MainMenuOpensAndReturnsToMap() throws Exception {
		keys(h, "S");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 0, 5000));
		assertTrue(GameClient.map.active); // the map waits under the menu
		keys(h, "F"); // entry 0
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 5000));
		assertFalse(GameClient.map.active);
	}
}
