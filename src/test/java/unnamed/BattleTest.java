package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.waitFor;
import static unnamed.WorldTest.keys;
import static unnamed.WorldTest.shown;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gameserver.GameServer;

/**
 * The battle, in name order: the rules of the field first (strikes and healing, paths, closeness across
 * the map's edge), then a battle against the goblins from the meeting on the map to the result and
 * back, then the trolls: a refused escape and the limits of the troop choice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	static MidletHarness h;
	static GameServer.Account a;

	@BeforeClass
	public static void logIn() throws Exception {
		h = new MidletHarness();
		a = h.server.account("Б", "2");
		h.start().command("OK");
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 1, 60000));
		keys(h, "DF");
		keys(h, "DRFUULLLF"); // name "Б"
		keys(h, "RFULLLF"); // password "2"
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	/** The wandering army of this name on the map, or null. */
	static AiUnit army(String name) {
		for (AiUnit u : GameClient.mapArmies.entries)
			if (u.routeName.equals(name))
				return u;
		return null;
	}

	/** The hero is put beside a wandering army, which attacks: the enemy summary (menu 6). */
	static void meet(String army) throws Exception {
		AiUnit u = army(army);
		GameClient.map.setPosition(u.posX, u.posY + 40);
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 6, 10000));
	}

	static boolean menu(int state) throws InterruptedException {
		return waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == state, 5000);
	}

	/** A unit on the field: pixel x, y, owner (group), hp, stats 6 (strike %) and 7 (%struck back), whether it strikes. */
	static Object[] unit(int x, int y, int owner, int strike, int back, boolean strikes) {
		Object[] u = { x, y, 0, 0, 0, owner, 0, 10, 10, 10, 10, 100, 40, 0, 0, strike, back, 0, 5, 0, 0, 0, 0, 0, 0, 0, -1,
				0, 0, 0, false, "u", false, false, false, true, false, false, false, strikes };
		return u;
	}

	@Test
	public void damageScalesWithSoldiersAndHealIsCapped() throws Exception {
		Object[] head = { "", "", "", "", true, false, true, 0, 0, 0, 0, 5, 10, 6, 4, 0, 0, 0, 2, // to the field: groups
				0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
		Object[] all = Arrays.copyOf(head, head.length + 80);
		System.arraycopy(unit(200, 300, 0, 30, 50, true), 0, all, head.length, 40);
		System.arraycopy(unit(230, 300, 1, 20, 50, false), 0, all, head.length + 40, 40);
		Battle.battleState.load(WorldTest.data(all));
		BattleUnit striker = BattleEngine.units[0], struck = BattleEngine.units[1];
		for (long end = System.currentTimeMillis() + 10000; struck.hp == 10 && System.currentTimeMillis() < end; Thread.sleep(5))
			BattleEngine.update(false, true);
		// 10 soldiers strike 30 %: 3; struck back by 10 * 20 % at 50 %: 1 (losses are booked per group)
		assertArrayEquals(new int[] { 9, 7, 1, 3 }, new int[] { striker.hp, struck.hp, BattleEngine.damageTotals[0], BattleEngine.damageTotals[1] });
		striker.heal(2500);
		assertEquals(10, striker.hp); // up to its 10 at most
		struck.damage(600, 1); // thousandths add up
		assertEquals(7, struck.hp);
		struck.damage(6500, 1);
		assertTrue(struck.dead && Battle.over && Battle.victory); // the enemy's last unit
	}

	/** A striker with no move delay walks; a dead unit of its own beside it gives no ally bonus (stats 4: 100 % each). */
	@Test
	public void corpsesDoNotCountAsNeighbours() throws Exception {
		Object[] head = { "", "", "", "", true, false, true, 0, 0, 0, 0, 5, 10, 6, 4, 0, 0, 0, 2,
				0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
		Object[] all = Arrays.copyOf(head, head.length + 120);
		Object[] striker = unit(200, 300, 0, 30, 50, true), corpse = unit(200, 330, 0, 30, 50, false);
		striker[9] = striker[10] = 0; // stats 0 and 1: ms a px
		striker[13] = 100;
		corpse[34] = true;
		System.arraycopy(striker, 0, all, head.length, 40);
		System.arraycopy(corpse, 0, all, head.length + 40, 40);
		System.arraycopy(unit(230, 300, 1, 20, 50, false), 0, all, head.length + 80, 40);
		Battle.battleState.load(WorldTest.data(all));
		BattleUnit struck = BattleEngine.units[2];
		for (long end = System.currentTimeMillis() + 10000; struck.hp == 10 && System.currentTimeMillis() < end; Thread.sleep(5))
			BattleEngine.update(false, true);
		assertEquals(7, struck.hp); // 3, as with no one beside
	}

	@Test
	public void findsPathAroundTheLake() {
		Battle.viewX = 12; // cells 12..18 x 6..14; the lake is 14..16 x 7..13
		Battle.viewY = 6;
		Battle.viewSize[0] = 7;
		Battle.viewSize[1] = 9;
		PathFinder.initDistances();
		PathFinder walker = new PathFinder(13 * 24 + 12, 10 * 24 + 12);
		walker.findPath(17 * 24 + 12, 10 * 24 + 12);
		assertEquals(12, walker.path.length); // up (or down) 4, across 4, back 4
		int[] last = { walker.posX, walker.posY };
		for (int[] p : walker.path) {
			assertFalse(GameClient.grid.isBlocked(p[0] / 24, p[1] / 24, GameClient.groundTypes, GameClient.objectTypes));
			assertEquals(24, Math.abs(p[0] - last[0]) + Math.abs(p[1] - last[1]));
			last = p;
		}
		assertArrayEquals(new int[] { 17 * 24 + 12, 10 * 24 + 12 }, last);
	}

	@Test
	public void isNearAcrossTheMapEdge() {
		Grid g = GameClient.grid; // 960 x 720 px; a unit's box is 20 x 27
		assertTrue(PathFinder.isNear(955, 100, 5, 100, g));
		assertTrue(PathFinder.isNear(100, 715, 100, 10, g));
		assertFalse(PathFinder.isNear(0, 0, 21, 0, g));
		assertFalse(PathFinder.isNear(470, 100, 10, 100, g));
	}

	@Test
	public void play1AttackReplyCutShortIsNoAttack() throws Exception {
		GameServer.Handler attack = h.server.handlers.get(1300000);
		h.server.handle(1300000, (s, code, in, out) -> out.writeShort(0)); // ends before its reply code
		int before = h.server.requests.size();
		AiUnit u = army("Гоблины");
		GameClient.map.setPosition(u.posX, u.posY + 40);
		assertTrue(waitFor(() -> h.server.requests.lastIndexOf("1300000") >= before && !GameClient.gameCanvas.loading, 10000));
		assertFalse(h.server.requests.subList(before, h.server.requests.size()).contains("1310000"));
		GameClient.map.setPosition(300, 300); // away from every army, so the goblins may attack again
		assertTrue(waitFor(() -> u.engaged, 10000));
		h.server.handle(1300000, attack);
	}

	@Test
	public void play2AttackOrderFightResultAndBackToTheMap() throws Exception {
		meet("Гоблины");
		keys(h, "DDF"); // "В бой!"
		assertTrue(menu(21));
		keys(h, "F"); // the troop, set down where the cursor is
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.battle, 5000));
		keys(h, "F");
		assertTrue(menu(21));
		BattleUnit troop = BattleEngine.units[0];
		assertEquals(Arrays.asList(Battle.targetCol, Battle.targetRow), Arrays.asList(troop.posX, troop.posY));
		keys(h, "UF"); // "Начать бой!"
		assertTrue(waitFor(() -> Battle.started && GameClient.gameCanvas.activeScene == GameClient.battle, 5000));
		h.hold(MidletHarness.LEFT, 200); // the cursor goes left, away from the goblins
		int x = Battle.cursor.position[0], y = Battle.cursor.position[1];
		assertTrue(x < troop.posX - 30);
		keys(h, "F"); // nobody here: menu 28
		assertTrue(menu(28));
		keys(h, "F"); // "Приказать": whom (menu 26)
		assertTrue(menu(26));
		keys(h, "F"); // the troop goes to the cursor
		keys(h, "S"); // menu 28 again
		assertTrue(menu(28));
		keys(h, "DF"); // "Конец хода": the order goes to the server, which says when it runs
		assertTrue(waitFor(() -> troop.forcedMove && troop.targetUnit == -1 && troop.targetX == x && troop.targetY == y, 5000));
		assertTrue(waitFor(() -> Math.abs(troop.posX - x) + Math.abs(troop.posY - y) <= 10, 10000));
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 24, 60000)); // won
		assertTrue(BattleEngine.damageTotals[1] == 7 && troop.hp < 10);
		keys(h, "F"); // the result
		assertTrue(menu(23));
		assertEquals("Победа!", GameClient.scene.items[0]);
		assertEquals(Arrays.asList(10 - troop.hp, 3, 70), Arrays.asList(Battle.legionnairesLost, Battle.captivesTaken, Battle.dinarsTaken));
		keys(h, "UF"); // "В игру"
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene && !GameClient.inBattle
				&& army("Гоблины") == null, 10000)); // the beaten army has left the map
		assertEquals(Arrays.asList(13, 470, troop.hp), Arrays.asList(GameClient.map.prisoners, GameClient.map.gold,
				((ArmyEntry) GameClient.map.troops.elementAt(0)).count)); // the troop paid 100, the loot was 70
		assertTrue(h.server.requests.containsAll(Arrays.asList("1300000", "1310000", "1300010", "1330000", "1340000")));
	}

	@Test
	public void play3EscapeRefused() throws Exception {
		a.troops = new int[][] { { 0, 5, 0 }, { 1, 5, 0 }, { 0, 4, 0 }, { 2, 30, 0 } }; // for play4TroopChoiceLimits
		a.gold = 150;
		meet("Тролли"); // they chase the hero
		keys(h, "UF"); // "Бежать"
		assertTrue(waitFor(() -> h.server.requests.contains("1300020") && shown().contains("убежать"), 5000));
		assertTrue(menu(6));
	}

	@Test
	public void play4TroopChoiceLimits() throws Exception {
		keys(h, "UF"); // "В бой!"
		assertTrue(menu(21)); // 4 troops, the commander, "Убрать отряд", "Начать бой!"
		keys(h, "UF");
		assertTrue(waitFor(() -> shown().startsWith("Выбери хотя-бы"), 5000));
		keys(h, "DDDDF"); // the 30 trolls would cost 300 of the 150 dinars
		assertTrue(waitFor(() -> shown().contains("Нет динариев"), 5000));
		for (String row : new String[] { "UUU", "D", "DD" }) { // three troops set down
			int placed = BattleEngine.groupLists[0].size();
			keys(h, row + "F");
			assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.battle, 5000));
			keys(h, "F");
			assertTrue(menu(21) && BattleEngine.groupLists[0].size() == placed + 1);
		}
		keys(h, "DDDDF"); // the commander
		assertTrue(waitFor(() -> shown().startsWith("Не больше 3"), 5000));
		assertEquals(3, BattleEngine.groupLists[0].size());
	}
}
