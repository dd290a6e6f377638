package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ListsTest.choose;
import static unnamed.ListsTest.rows;
import static unnamed.MidletHarness.waitFor;
import static unnamed.WorldTest.keys;
import static unnamed.WorldTest.shown;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stand-in's "quest" dialog of the player menu (4), its three modes and its result flags. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogsTest {

	static MidletHarness h;

	@BeforeClass
	public static void toPlayerMenu() throws Exception {
		h = new MidletHarness();
		ListsTest.logIn(h);
		ListsTest.mainMenu(h);
		choose(h, 3, 4);
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	/** Player menu, "Задания": the quest dialog in mode 1, 2 or 3. */
	static void quest(int mode) throws InterruptedException {
		GameClient.scene.serverDialogKind = 0; // to see the new reply's mode
		choose(h, 2, 41);
		assertTrue(waitFor(() -> GameClient.scene.serverDialogKind == mode, 10000));
	}

	@Test
	public void aEachModeSendsThePlayersChoice() throws Exception {
		quest(1);
		assertEquals(Arrays.asList("Опыт", "Продать пленников", "Боевой клич", "Домой", "Уйти"), rows());
		choose(h, 2, 41); // the war cry: the server's next step is a text entry
		assertTrue(waitFor(() -> GameClient.scene.serverDialogKind == 2, 10000));
		assertEquals("Твой боевой клич:", GameClient.scene.inputPrompt);
		keys(h, "DFUULLF"); // "А", confirm
		assertTrue(waitFor(() -> GameClient.scene.menuState == 4, 10000)); // back where it came from
		assertEquals("А", GameClient.map.statusText);
		quest(1);
		choose(h, 1, 41); // sell prisoners: a number picker of the 10 there are
		assertTrue(waitFor(() -> GameClient.scene.serverDialogKind == 3, 10000));
		assertEquals(10, GameClient.scene.maxAmount);
		keys(h, "UUUF"); // 3, confirm
		assertTrue(waitFor(() -> GameClient.scene.menuState == 4, 10000));
		assertEquals(Arrays.asList(7, 530), Arrays.asList(GameClient.map.prisoners, GameClient.map.gold));
	}

	@Test
	public void bFlagsLevelRewardAndRestart() throws Exception {
		quest(1);
		choose(h, 0, 4); // 100 experience: level 2
		assertEquals(2, GameClient.map.level);
		assertEquals("Получен уровень!!!", shown());
		h.server.accounts.get("Б").rewardDue = true; // as opening a cache on the map leaves it (MapPlacesTest)
		choose(h, 2, -1); // a reward waits: 1700103, the client answers at once
		assertTrue(waitFor(() -> GameClient.map.gold == 630, 10000));
		assertTrue(waitFor(() -> GameClient.scene.menuState == 4 && GameClient.gameCanvas.activeScene == GameClient.scene, 5000));
		int loads = Collections.frequency(h.server.requests, "1200000");
		quest(1);
		choose(h, 3, -1); // home: startGame
		assertTrue(waitFor(() -> Collections.frequency(h.server.requests, "1200000") == loads + 7
				&& GameClient.gameCanvas.activeScene == GameClient.mapScene, 10000));
	}
}
