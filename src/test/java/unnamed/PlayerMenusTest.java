package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.waitFor;
import static unnamed.WorldTest.keys;
import static unnamed.WorldTest.shown;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gameserver.GameServer;

/**
 * The player menus reached from the main menu (0), in name order on one logged-in player,
 * each back on the world map at its end; then restart (from the settings), which leaves the game; then the
 * number picker's rule.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerMenusTest {

	static MidletHarness h;
	static GameServer.Account a;

	@BeforeClass
	public static void logIn() throws Exception {
		System.setProperty("gameserver.serverFlag", "true"); // game data whose main menu has the site row
		h = new MidletHarness();
		a = h.server.account("Б", "2");
		a.prisoners = 30;
		h.start().command("OK");
		at(1);
		keys(h, "DF"); // log in: name "Б", password "2"
		keys(h, "DRFUULLLF");
		keys(h, "RFULLLF");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	/** Waits for menu m on screen, built. */
	static void at(int m) throws InterruptedException {
		assertTrue("menu " + m, waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == m, 10000));
		MidletHarness.settled();
	}

	/** Waits for the message box to say the text. */
	static void says(String text) throws InterruptedException {
		assertTrue(text, waitFor(() -> text.equals(shown()), 3000));
	}

	/** Moves the selection of the list on screen to the row and chooses it. */
	static void pick(int row) throws InterruptedException {
		while (GameClient.scene.selectedIndex != row)
			h.press(GameClient.scene.selectedIndex < row ? MidletHarness.DOWN : MidletHarness.UP);
		h.press(MidletHarness.FIRE);
	}

	/** From the world map, the main menu's row. */
	static void mainMenu(int row) throws InterruptedException {
		keys(h, "S");
		at(0);
		pick(row);
	}

	/** From menu m, its back row, then menu 0's row 0, to the map. */
	static void backToMap(int m) throws InterruptedException {
		at(m);
		pick(GameClient.scene.items.length - 1);
		at(0);
		pick(0);
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 5000));
	}

	static String info() {
		StringBuilder s = new StringBuilder();
		for (int[] line : GameClient.scene.dialogText.lines)
			for (int c : line)
				s.append((char) (c < 95 ? c + 32 : c + 945));
		return s.toString();
	}

	static int requests(String code) {
		return Collections.frequency(h.server.requests, code);
	}

	@Test
	public void aPlayerWritesAboutSelf() throws Exception {
		mainMenu(3);
		at(4);
		assertTrue(info().contains("Динарии:500"));
		pick(3); // "О себе"
		at(38);
		keys(h, "DFUULLF"); // "А", confirm
		at(4);
		assertEquals("А", a.status);
		backToMap(4);
	}

	@Test
	public void bLearnsSkillThenHasNoPoints() throws Exception {
		mainMenu(4);
		at(7);
		pick(1); // the skill "Сила"
		at(8);
		pick(1); // learn
		at(7); // the last point is spent
		says("Умение изучено!");
		assertEquals(Arrays.asList(1, 0), Arrays.asList(GameClient.map.skillLevels[0], GameClient.map.skillPoints));
		pick(1);
		at(8);
		assertEquals("(1)Сила", GameClient.scene.items[0]);
		pick(1);
		says("Не хватает баллов!");
		assertEquals(1, requests("1402000"));
		pick(2);
		backToMap(7);
	}

	@Test
	public void cArmyEatsRecruitsRenamesAndEatsCommander() throws Exception {
		mainMenu(5);
		at(9);
		pick(3); // eat prisoners
		at(5);
		h.press(MidletHarness.UP);
		int eaten = GameClient.scene.amount;
		h.press(MidletHarness.FIRE);
		at(9);
		assertEquals(30 - eaten, GameClient.map.prisoners);
		pick(4); // the troop of 10: refill
		at(12);
		pick(1);
		at(11);
		assertEquals(20 - eaten, GameClient.scene.amountPool); // 10 prisoners join its 10 soldiers, the most a troop of the type takes
		h.press(MidletHarness.FIRE);
		at(9);
		pick(2); // a new troop of the remaining prisoners
		at(10);
		pick(0);
		at(11);
		h.press(MidletHarness.FIRE);
		at(9);
		assertEquals(Arrays.asList(20, 20 - eaten), Arrays.asList(((ArmyEntry) GameClient.map.troops.elementAt(0)).count,
				((ArmyEntry) GameClient.map.troops.elementAt(1)).count));
		pick(3);
		says("Нет пленников!");
		pick(4); // eat from the first troop
		at(12);
		pick(2);
		at(13);
		h.press(MidletHarness.UP);
		int soldiers = GameClient.scene.amount;
		h.press(MidletHarness.FIRE);
		at(9);
		assertEquals(20 - soldiers, ((ArmyEntry) GameClient.map.troops.elementAt(0)).count);
		pick(6); // the commander: rename
		at(12);
		pick(3);
		at(38);
		keys(h, "DFUULLF"); // "А"
		at(12);
		assertEquals("А", GameClient.scene.items[0]);
		pick(2); // eat him
		at(14);
		pick(0);
		at(9);
		assertEquals(0, GameClient.map.units.size());
		assertTrue(a.characters.isEmpty());
		backToMap(9);
	}

	@Test
	public void dShopBuysPrisonersRefusesGoldAndShowsSmsByHand() throws Exception {
		int prisoners = GameClient.map.prisoners, gold = GameClient.map.gold;
		mainMenu(6);
		at(37);
		pick(2); // prisoners for all 5 crystals
		at(14);
		pick(0);
		at(37);
		assertEquals(Arrays.asList(0, prisoners + 30), Arrays.asList(GameClient.map.crystals, GameClient.map.prisoners));
		pick(3); // gold: 5 crystals
		at(14);
		pick(0);
		at(37);
		says("Не хватает кристаллов!");
		assertEquals(0, requests("1456000"));
		GameClient.map.crystals = 30; // the shown crystals are out of date: the stand-in refuses the reset
		pick(4);
		at(14);
		pick(0);
		at(37);
		assertEquals(Arrays.asList(1, gold, 30), Arrays.asList(requests("1457000"), GameClient.map.gold, GameClient.map.crystals));
		pick(1); // crystals by SMS: the phone cannot send it
		at(14);
		pick(0);
		assertTrue(waitFor(() -> GameClient.scene.dialogKind == 33, 5000));
		assertTrue(GameClient.scene.dialogTitle.contains("\"FW Б\"\rбез кавычек, на номер\r0000\rСтоимость сообщения 3 у.е."));
		assertEquals(Arrays.asList("ок"), Arrays.asList(GameClient.scene.items));
		assertEquals(0, requests("1454000"));
		assertEquals(0, h.server.accounts.get("Б").crystals);
		pick(0);
		backToMap(37);
	}

	@Test
	public void eSettingsResizeScreenAndWriteToUs() throws Exception {
		int w = GameClient.screenRect.width, hgt = GameClient.screenRect.height;
		mainMenu(7);
		at(15);
		pick(2); // screen size: width, then height, each held lower
		at(16);
		h.hold(MidletHarness.DOWN, 300);
		int width = GameClient.scene.amount;
		h.press(MidletHarness.FIRE);
		at(17);
		h.hold(MidletHarness.DOWN, 300);
		int height = GameClient.scene.amount;
		h.press(MidletHarness.FIRE);
		at(15);
		assertTrue(width < w && height < hgt);
		assertEquals(Arrays.asList(width, height), Arrays.asList(GameClient.screenRect.width, GameClient.screenRect.height));
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(h.records.openRecordStore("FeastOfWar", false).getRecord(1)));
		assertEquals(Arrays.asList(30003, width, height), Arrays.asList(saved.readInt(), saved.readInt(), saved.readInt()));
		pick(3); // a message to us
		at(14);
		pick(0);
		at(38);
		keys(h, "DFUULLF");
		at(15);
		assertEquals(Arrays.asList("А"), a.letters);
		backToMap(15);
	}

	@Test
	public void fServersVersionAndSite() throws Exception {
		mainMenu(8);
		at(19);
		assertEquals("Сервер на этой машине.", info());
		pick(0);
		at(20);
		assertEquals(1, requests("3100000"));
		assertEquals("localhost", info());
		h.press(MidletHarness.FIRE);
		at(19);
		pick(1);
		at(0);
		pick(9); // "Сайт игры"
		assertTrue(waitFor(() -> h.platformRequests.contains("http://localhost/"), 3000));
		pick(0);
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 5000));
	}

	@Test
	public void restartFromSettingsShowsTheLoginMenu() throws Exception {
		mainMenu(7);
		at(15);
		pick(1);
		at(14);
		pick(0); // "Да, я хочу начать заново"
		at(1);
		assertSame(GameClient.coverScreen, GameClient.gameCanvas.backLayer);
		assertSame(GameClient.scene, GameClient.gameCanvas.frontLayer);
		assertFalse(h.server.accounts.get("Б") == a); // the player begins anew
		pick(1); // log in
		at(3); // the login menu takes the keys
	}

	@Test
	public void stepAmountStaysWithinPoolCapAndFloor() {
		MenuScreen m = new MenuScreen();
		m.dialogText.clear(); // no info text, as navigate would lay out
		m.counterShown = true;
		m.minAmount = 1;
		m.amount = 2;
		m.maxAmount = 4;
		m.amountPool = 1;
		m.onUpPressed(); // up: one from the pool, then the pool is empty
		m.onUpPressed();
		assertEquals(Arrays.asList(3, 0), Arrays.asList(m.amount, m.amountPool));
		m.amountPool = 5;
		m.onUpPressed();
		m.onUpPressed(); // up to the cap
		assertEquals(Arrays.asList(4, 4), Arrays.asList(m.amount, m.amountPool));
		m.onUpReleased(); // up released
		for (int i = 0; i < 5; i++)
			m.onDownPressed(); // down, back into the pool, to the floor
		assertEquals(Arrays.asList(1, 7), Arrays.asList(m.amount, m.amountPool));
	}
}
