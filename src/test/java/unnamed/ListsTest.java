package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.waitFor;
import static unnamed.WorldTest.keys;
import static unnamed.WorldTest.shown;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gameserver.GameServer;

/**
 * News, champions, players nearby and challenges, the worlds, and exit, in name order,
 * as player "Б" beside "Враг" (level 3, a challenge posted). The battle a player attack starts is
 * BattleTest's: here the stand-in only notes the 1300000 request and refuses it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ListsTest {

	static MidletHarness h;
	/** The 1300000 requests: name, x, y. */
	static final List<String> attacks = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void logIn() throws Exception {
		h = new MidletHarness();
		GameServer.Account enemy = h.server.account("Враг", "x");
		enemy.level = 3;
		enemy.challenge = true;
		h.server.handle(1300000, (s, code, in, out) -> attacks.add(in.readUTF() + " " + in.readInt() + "," + in.readInt()));
		logIn(h);
	}

	/** Starts h as player "Б" (password "2"): first to the exit question of the login menu and back (its "no"). */
	static void logIn(MidletHarness h) throws Exception {
		h.server.account("Б", "2");
		h.start().command("OK");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 1, 60000));
		choose(h, 2, 18);
		choose(h, 1, 1);
		choose(h, 1, 3);
		keys(h, "DRFUULLLF"); // name "Б", confirm
		keys(h, "RFULLLF"); // password "2", confirm
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	/** In the menu shown, built, moves the selection to row and fires it; then waits for menu next built (-1: no wait). */
	static void choose(MidletHarness h, int row, int next) throws InterruptedException {
		MidletHarness.settled();
		while (GameClient.scene.selectedIndex != row)
			h.press(GameClient.scene.selectedIndex < row ? MidletHarness.DOWN : MidletHarness.UP);
		h.press(MidletHarness.FIRE);
		if (next >= 0) {
			assertTrue(waitFor(() -> GameClient.scene.menuState == next, 10000));
			MidletHarness.settled();
		}
	}

	/** The soft key on the world map: the main menu. */
	static void mainMenu(MidletHarness h) throws InterruptedException {
		keys(h, "S");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 0, 5000));
	}

	static List<String> rows() {
		return Arrays.asList(GameClient.scene.items);
	}

	@Test
	public void aNewsChampionsAndPlayersShowTheServersRows() throws Exception {
		mainMenu(h);
		choose(h, 1, 36);
		choose(h, 0, 14);
		assertEquals("Стратегов: 2, в игре: 1.\rВызовов брошено: 1.\rСильнейший: Враг (уровень 3).", GameClient.scene.dialogTitle);
		choose(h, 0, 36);
		choose(h, 1, 39);
		assertEquals(Arrays.asList("Чемпионы:", "Враг", "Б", "Назад"), rows());
		choose(h, 3, 36);
		choose(h, 2, 40);
		assertEquals(Arrays.asList("Стратеги рядом", "(3)Враг", "Назад"), rows());
	}

	@Test
	public void bAttackForGoldSpendsItOnceThenTooLittle() throws Exception {
		choose(h, 1, 14);
		choose(h, 0, -1);
		assertTrue(waitFor(() -> attacks.size() == 1, 10000));
		assertEquals("PВраг " + GameClient.map.posX + "," + GameClient.map.posY, attacks.get(0));
		assertEquals(200, GameClient.map.gold);
		choose(h, 1, 40);
		choose(h, 1, 14);
		choose(h, 0, 40);
		assertEquals("Не хватает золота!", shown());
		assertEquals(Arrays.asList(1, 200), Arrays.asList(attacks.size(), GameClient.map.gold));
	}

	@Test
	public void cChallengesPostWithdrawAndAccept() throws Exception {
		GameClient.switchScene(33); // as the map's arena cell does (MapPlacesTest)
		assertTrue(waitFor(() -> GameClient.scene.menuState == 33 && rows().contains("(3)Враг"), 10000));
		choose(h, 2, -1); // post
		assertTrue(waitFor(() -> rows().equals(Arrays.asList("Вызовы", "(3)Враг", "(1)Б", "Бросить вызов", "Снять вызов", "В игру")), 10000));
		choose(h, 2, 14); // the own challenge: withdraw it
		choose(h, 0, 33);
		assertFalse(h.server.accounts.get("Б").challenge);
		assertEquals(5, rows().size());
		choose(h, 1, 14); // accept Враг's
		choose(h, 0, -1);
		assertTrue(waitFor(() -> attacks.size() == 2, 10000));
		assertEquals("FВраг " + GameClient.map.posX + "," + GameClient.map.posY, attacks.get(1));
	}

	@Test
	public void dTravelLoadsTheNewWorldsMap() throws Exception {
		GameClient.switchScene(34);
		assertTrue(waitFor(() -> GameClient.scene.menuState == 34 && rows().size() == 7, 10000));
		assertEquals(Arrays.asList("МИРЫ", "Родина", "Пустоши", "\u0269Драконьи горы", "\u0269Золотые острова", "Царство мёртвых", "В игру"), rows());
		choose(h, 2, 35);
		choose(h, 0, -1);
		assertTrue(waitFor(() -> GameClient.grid.columns == 24 && GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
		assertEquals("Руины", Grid.entries[0].name);
		int x = GameClient.map.posX;
		h.hold(MidletHarness.RIGHT, 300);
		assertTrue("the hero walks in the new world", GameClient.map.posX > x);
		mainMenu(h); // players nearby: none can be attacked in this peaceful world
		choose(h, 1, 36);
		choose(h, 2, 40);
		assertEquals(Arrays.asList("Назад"), rows());
	}

	@Test
	public void eUnavailableWorldAndTooFewCrystalsAreRefused() throws Exception {
		GameClient.switchScene(34);
		assertTrue(waitFor(() -> GameClient.scene.menuState == 34 && rows().size() == 7, 10000));
		choose(h, 5, 35); // level 5 and up
		choose(h, 0, -1);
		assertTrue(waitFor(() -> shown().equals("Карта недоступна!"), 10000));
		assertEquals(1, h.server.accounts.get("Б").world);
		int requests = h.server.requests.size();
		choose(h, 1, 34);
		choose(h, 4, 35); // 10 crystals
		choose(h, 0, -1);
		assertTrue(waitFor(() -> shown().equals("Не хватает кристаллов!"), 10000));
		assertEquals(requests + 1, h.server.requests.size()); // only 1441000, no 1442000
	}

	@Test
	public void fExitSendsItsRequestsAndEndsTheMidlet() throws Exception {
		choose(h, 1, 34);
		choose(h, 6, -1);
		mainMenu(h);
		choose(h, 9, 18);
		choose(h, 1, 0); // no: back to the main menu
		int requests = h.server.requests.size();
		choose(h, 9, 18);
		choose(h, 0, -1);
		assertTrue(waitFor(() -> !h.running(), 15000));
		assertEquals(Arrays.asList("1460000", "1407000"), h.server.requests.subList(requests, h.server.requests.size()));
	}
}
