package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ListsTest.choose;
import static unnamed.ListsTest.rows;
import static unnamed.MidletHarness.waitFor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * FIRE on the world map next to its places, in name order, as player "Б": a dialog cell opens its
 * menu (a server dialog, a text, the challenges, the worlds), a named place is attacked
 * (the stand-in notes the 1300000 request and refuses it, so no battle starts).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPlacesTest {

	static MidletHarness h;
	/** The 1300000 requests: name, x, y. */
	static final List<String> attacks = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void logIn() throws Exception {
		h = new MidletHarness();
		h.server.handle(1300000, (s, code, in, out) -> attacks.add(in.readUTF() + " " + in.readInt() + "," + in.readInt()));
		ListsTest.logIn(h);
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	/** Puts the hero in the cell below the place, presses FIRE and waits for menu m. */
	static void fireBelow(Grid.Place p, int m) throws InterruptedException {
		GameClient.map.setPosition(p.col * UiSkin.cellWidth + UiSkin.halfWidth, (p.row + 1) * UiSkin.cellHeight + UiSkin.halfHeight);
		h.press(MidletHarness.FIRE);
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == m, 10000));
	}

	static void backOnMap() throws InterruptedException {
		assertTrue(waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.mapScene && !GameClient.map.active, 10000));
	}

	@Test
	public void aDialogCellOpensItsServerDialogWhoseAnswerMarksIt() throws Exception {
		Grid.Place well = Grid.cells[0];
		int y = (well.row + 1) * UiSkin.cellHeight - UiSkin.halfHeight;
		GameClient.map.setPosition(well.col * UiSkin.cellWidth + UiSkin.halfWidth, y); // on the cell: FIRE acts only beside it
		h.press(MidletHarness.FIRE);
		h.hold(MidletHarness.DOWN, 300);
		assertTrue("the hero walks off the cell", GameClient.map.posY > y);
		fireBelow(well, 41);
		assertTrue(waitFor(() -> rows().equals(Arrays.asList("Открыть", "Уйти")), 10000)); // the stand-in's rows for this name only
		assertEquals(Arrays.asList("Старый колодец", "Старый колодец"), Arrays.asList(GameClient.scene.pendingName, GameClient.scene.dialogTitle));
		choose(h, 0, -1);
		backOnMap();
		assertEquals(Arrays.asList(1, well.type, 550), Arrays.asList(well.state, GameClient.grid.tiles[well.col][well.row], GameClient.map.gold));
		assertTrue(GameClient.mapScene.markerEnd > System.currentTimeMillis()); // the marker on it
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(Grid.cells[1].state, Grid.cells[2].state, Grid.cells[3].state));
	}

	@Test
	public void bTextArenaAndPortalCellsOpenTheirMenusWhoseBackRowsReturnToTheMap() throws Exception {
		fireBelow(Grid.cells[1], 29);
		assertEquals("Здесь стоял древний храм.", GameClient.scene.dialogTitle);
		choose(h, 0, -1);
		backOnMap();
		fireBelow(Grid.cells[2], 33);
		assertTrue(waitFor(() -> rows().equals(Arrays.asList("Вызовы", "Бросить вызов", "Снять вызов", "В игру")), 10000));
		choose(h, 3, -1);
		backOnMap();
		fireBelow(Grid.cells[3], 34);
		assertTrue(waitFor(() -> rows().size() == 7 && rows().get(0).equals("МИРЫ"), 10000));
		choose(h, 6, -1);
		backOnMap();
	}

	@Test
	public void cNamedPlaceIsAttacked() throws Exception {
		Grid.Place tower = Grid.entries[0];
		GameClient.map.setPosition(tower.col * UiSkin.cellWidth + 30, tower.row * UiSkin.cellHeight + 30); // the cell below right
		h.press(MidletHarness.FIRE);
		assertTrue(waitFor(() -> attacks.size() == 1, 10000));
		assertEquals("Башня 132,108", attacks.get(0));
		backOnMap();
	}
}
