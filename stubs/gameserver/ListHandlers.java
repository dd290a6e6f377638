package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's server lists, worlds, server dialogs and exit, not the real server's; everything
 * is made from the accounts' state (GameServer.accounts):
 * - 1451000 news: counts of players, players in the game and challenges, and the best player;
 * - 1453000 champions: every account by level, then experience, best first (bool-terminated);
 * - 1458100 players nearby: the other accounts in the player's world, 1458102 in a peaceful world
 *   or with nobody there;
 * - 1433000 challenges: the accounts that posted one; 1431000 posts the player's, 1432000 withdraws
 *   it (each 1431002/1432002 when there is nothing to do);
 * - 1441000 worlds (WORLDS) with their crystal price; 1442000 travels by map name when the
 *   player's level and crystals allow (the price is paid), else 1442002; 1200000 then sends the
 *   player's world (world());
 * - 1700100/1700200 the server dialog "quest" (see quest()) and those of the player's world's dialog
 *   cells of menu 41, by the cell's name (see cellDialog()); any other name 1700102/1700202;
 * - 1460000 exit: acknowledged (1407000 and 2000000 are GameServer's).
 * Without a logged-in account every reply is a failure.
 */
final class ListHandlers {

	/** A world: its row in the worlds list, its map, and whether players may be attacked in it. */
	static final class World {
		final String title, text, mapName;
		final int cost, minLevel;
		final boolean peaceful;
		/** ground[col][row]; objects, places and dialog cells as GameServer's; armies {x, y, item type, spell type}, null for GameServer's. */
		final int[][] ground, objects, places, cells, armies;
		final String[] placeNames, cellNames;

		World(String title, String text, String mapName, int cost, int minLevel, boolean peaceful, int[][] ground,
				int[][] objects, String[] placeNames, int[][] places, int[][] cells, String[] cellNames, int[][] armies) {
			this.title = title;
			this.text = text;
			this.mapName = mapName;
			this.cost = cost;
			this.minLevel = minLevel;
			this.peaceful = peaceful;
			this.ground = ground;
			this.objects = objects;
			this.placeNames = placeNames;
			this.places = places;
			this.cells = cells;
			this.cellNames = cellNames;
			this.armies = armies;
		}

		/**
		 * A cols x rows world of one ground with a pond at its top left, a building on its one place, and
		 * in a row near its bottom a cache (41), a stone telling the world's text (29), an arena (33) and a portal (34).
		 */
		World(String title, String text, String mapName, int cost, int minLevel, int cols, int rows, int fill, String place,
				int[][] armies) {
			this(title, text, mapName, cost, minLevel, armies == null, new int[cols][rows], new int[][] { { cols - 6, 4, 1 } },
					new String[] { place }, new int[][] { { cols - 6, 4 } }, new int[][] { { 4, rows - 4, 0, 0, 41 },
							{ 7, rows - 4, 0, 0, 29 }, { 10, rows - 4, 0, 0, 33 }, { 13, rows - 4, 0, 0, 34 } },
					new String[] { place + ": тайник", text, "Арена", "Портал" }, armies);
			for (int c = 0; c < cols; c++)
				for (int r = 0; r < rows; r++)
					ground[c][r] = c >= 2 && c <= 4 && r >= 2 && r <= 3 ? 1 : fill;
		}
	}

	/** The worlds; a new player is in the first, whose map is GameServer's. */
	static final World[] WORLDS = {
			new World("Родина", "Твой родной мир: озеро, дорога и две крепости.", "home", 0, 1, false, GameServer.GROUND,
					GameServer.OBJECTS, GameServer.PLACE_NAMES, GameServer.PLACES, GameServer.CELLS, GameServer.CELL_NAMES, null),
			new World("Пустоши", "Мирные пески: здесь на игроков не нападают.", "waste", 0, 1, 24, 16, 2, "Руины", null),
			new World("Драконьи горы", "Горы, где драконы стерегут золото.", "dragon", 3, 1, 32, 24, 0, "Логово",
					new int[][] { { 600, 400, 2, 4 } }),
			new World("Золотые острова", "Острова сокровищ для богатых стратегов.", "isles", 10, 1, 20, 20, 2, "Гавань",
					new int[][] { { 300, 100, 1, 3 } }),
			new World("Царство мёртвых", "Сюда пускают с 5 уровня.", "dead", 0, 5, 30, 30, 0, "Склеп",
					new int[][] { { 500, 500, 2, 2 } }) };

	private ListHandlers() {
	}

	static void install(final GameServer server) {
		server.handle(1451000, (s, code, in, out) -> {
			if (s.account == null)
				return;
			List<GameServer.Account> all = ranked(server);
			int online = 0, challenges = 0;
			for (GameServer.Account a : all) {
				online += a.session != null ? 1 : 0;
				challenges += a.challenge ? 1 : 0;
			}
			out.writeInt(code + 1);
			out.writeUTF("Стратегов: " + all.size() + ", в игре: " + online + ".\rВызовов брошено: " + challenges
					+ ".\rСильнейший: " + all.get(0).name + " (уровень " + all.get(0).level + ").");
		});
		server.handle(1453000, (s, code, in, out) -> {
			if (s.account == null)
				return;
			out.writeInt(code + 1);
			out.writeUTF("Сильнейшие стратеги сервера");
			List<GameServer.Account> all = ranked(server);
			for (GameServer.Account a : all.subList(0, Math.min(10, all.size()))) {
				out.writeBoolean(true);
				out.writeUTF(a.name);
				out.writeInt(a.avatar); // the row's figure (a map object type)
				out.writeUTF("Уровень " + a.level + ", опыт " + a.experience);
			}
			out.writeBoolean(false);
		});
		server.handle(1458100, (s, code, in, out) -> {
			if (s.account == null)
				return;
			List<GameServer.Account> near = new ArrayList<GameServer.Account>();
			for (GameServer.Account a : ranked(server))
				if (a != s.account && a.world == s.account.world && !a.banned)
					near.add(a);
			if (WORLDS[s.account.world].peaceful || near.isEmpty())
				out.writeInt(1458102);
			else
				rows(out, 1458101, near);
		});
		server.handle(1433000, (s, code, in, out) -> {
			if (s.account == null)
				return;
			List<GameServer.Account> posted = new ArrayList<GameServer.Account>();
			for (GameServer.Account a : ranked(server))
				if (a.challenge)
					posted.add(a);
			rows(out, code + 1, posted);
		});
		for (int post : new int[] { 1431000, 1432000 })
			server.handle(post, (s, code, in, out) -> {
				boolean posting = code == 1431000, done = s.account != null && s.account.challenge != posting;
				if (done)
					s.account.challenge = posting;
				out.writeInt(code + (done ? 1 : 2)); // not GameServer's failure: code + 1 is success here
			});
		server.handle(1441000, (s, code, in, out) -> {
			if (s.account == null)
				return;
			out.writeInt(code + 1);
			out.writeInt(WORLDS.length);
			for (int i = 0; i < WORLDS.length; i++) {
				out.writeUTF((i == s.account.world ? "Ты здесь. " : "") + WORLDS[i].text);
				out.writeUTF(WORLDS[i].title);
				out.writeUTF(WORLDS[i].mapName);
				out.writeInt(WORLDS[i].cost);
			}
		});
		server.handle(1442000, (s, code, in, out) -> {
			String mapName = in.readUTF();
			GameServer.Account a = s.account;
			if (a == null)
				return;
			for (int i = 0; i < WORLDS.length; i++)
				if (WORLDS[i].mapName.equals(mapName) && a.level >= WORLDS[i].minLevel && a.crystals >= WORLDS[i].cost) {
					a.crystals -= WORLDS[i].cost;
					a.world = i;
					out.writeInt(code + 1);
					return;
				}
			out.writeInt(code + 2);
		});
		server.handle(1700100, (s, code, in, out) -> {
			String name = in.readUTF();
			int cell = cell(s.account, name);
			if (s.account != null && name.equals("quest"))
				quest(s, s.account, out);
			else if (cell >= 0)
				cellDialog(s.account, cell, out);
			else
				out.writeInt(code + 2);
		});
		server.handle(1700200, (s, code, in, out) -> {
			String name = in.readUTF();
			int cell = cell(s.account, name);
			if (s.account != null && name.equals("quest"))
				answer(s, s.account, in.readInt(), in.readUTF(), out);
			else if (cell >= 0)
				cellAnswer(s.account, cell, in.readInt(), out);
			else
				out.writeInt(code + 2);
		});
		server.handle(1460000, (s, code, in, out) -> {
			in.readInt();
			out.writeInt(code + 1);
		});
	}

	/** Every account, best first: by level, then experience, then name. */
	private static List<GameServer.Account> ranked(GameServer server) {
		List<GameServer.Account> all = new ArrayList<GameServer.Account>(server.accounts.values());
		all.sort((a, b) -> a.level != b.level ? b.level - a.level
				: a.experience != b.experience ? b.experience - a.experience : a.name.compareTo(b.name));
		return all;
	}

	/** A player list (ButtonView rows): name, a line about the player, level, avatar. */
	private static void rows(DataOutputStream out, int code, List<GameServer.Account> players) throws IOException {
		out.writeInt(code);
		out.writeInt(players.size());
		for (GameServer.Account a : players) {
			int soldiers = 0;
			for (int[] t : a.troops)
				soldiers += t[1];
			out.writeUTF(a.name);
			out.writeUTF(a.status.isEmpty() ? "Уровень " + a.level + ", бойцов: " + soldiers + "." : a.status);
			out.writeInt(a.level);
			out.writeInt(a.avatar);
		}
	}

	/** GameServer.enterWorld's category (1..5) of the account's world, its marked dialog cells done. */
	static void world(GameServer.Account a, int category, DataOutputStream out) throws IOException {
		World w = WORLDS[a.world];
		switch (category) {
		case 1:
			out.writeInt(w.ground.length);
			out.writeInt(w.ground[0].length);
			for (int r = 0; r < w.ground[0].length; r++)
				for (int c = 0; c < w.ground.length; c++)
					out.writeInt(w.ground[c][r]);
			break;
		case 2: // the objects, and those placed on the cells marked done
			List<int[]> objects = new ArrayList<int[]>();
			for (int[] o : w.objects)
				objects.add(o);
			for (int i = 0; i < w.cells.length; i++)
				if (a.marked.contains(a.world + "/" + i))
					objects.add(w.cells[i]);
			out.writeInt(objects.size());
			for (int[] o : objects)
				for (int k = 0; k < 3; k++)
					out.writeInt(o[k]);
			break;
		case 3:
			out.writeInt(w.places.length);
			for (int i = 0; i < w.places.length; i++) {
				out.writeUTF(w.placeNames[i]);
				out.writeInt(w.places[i][0]);
				out.writeInt(w.places[i][1]);
			}
			break;
		case 4:
			out.writeInt(w.cells.length);
			for (int i = 0; i < w.cells.length; i++) {
				for (int v : new int[] { w.cells[i][0], w.cells[i][1], w.cells[i][2], a.marked.contains(a.world + "/" + i) ? 1 : 0,
						w.cells[i][4] })
					out.writeInt(v);
				out.writeUTF(w.cellNames[i]);
			}
			break;
		default: // the wandering armies the player has not beaten
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream armies = new DataOutputStream(buf);
			int n = w.armies == null && !w.peaceful ? GameServer.armies(a.beaten, armies) : 0;
			for (int i = 0; w.armies != null && i < w.armies.length; i++) // they stand and chase the hero within 120 px
				n += GameServer.army(armies, a.beaten, w.placeNames[0] + ": стража", new int[] { w.armies[i][0], w.armies[i][1] },
						1, w.armies[i][2], w.armies[i][3], 30, 120, 2, 0);
			out.writeInt(n);
			buf.writeTo(out);
		}
	}

	// ---------------------------------------------------------------- the "quest" dialog

	/** The step of the quest dialog a connection is at: 1 the list, 2 the war cry (text), 3 selling prisoners (number). */
	private static final String STEP = "quest step";
	/** The quest list's rows: {label, what it does}. */
	private static final String[][] QUEST = { { "Опыт", "Получи 100 опыта за прошлые подвиги." },
			{ "Продать пленников", "Продай пленников по 10 динариев за каждого." },
			{ "Боевой клич", "Придумай боевой клич, его увидят другие игроки." },
			{ "Домой", "Вернись в родной мир." }, { "Уйти", "Вернись к своим делам." } };

	/**
	 * 1700100 "quest": with a reward waiting (a cache opened), 1700103, so that the client answers at
	 * once; else 1700101 and the step's mode: 1 the list, 2 the text entry, 3 the number picker.
	 */
	private static void quest(GameServer.Session s, GameServer.Account a, DataOutputStream out) throws IOException {
		if (a.rewardDue) {
			out.writeInt(1700103);
			return;
		}
		Integer step = (Integer) s.data.get(STEP);
		int mode = step == null ? 1 : step;
		out.writeInt(1700101);
		out.writeInt(mode);
		if (mode == 1) {
			out.writeInt(QUEST.length);
			for (int i = 0; i < QUEST.length; i++) {
				out.writeUTF(QUEST[i][1]); // the text shown for the row
				out.writeUTF(QUEST[i][0]); // the row
				out.writeBoolean(i == 1); // a unit figure (item type 0, spell type 0) by the prisoners' row
				out.writeInt(0);
				out.writeInt(0);
				out.writeBoolean(i == 3); // the player's figure by the way home
				out.writeInt(a.avatar);
			}
		} else if (mode == 2) {
			out.writeInt(0);
			out.writeUTF("Твой боевой клич:");
		} else {
			out.writeInt(0);
			out.writeUTF("Сколько пленников продать? По 10\u025a за каждого.");
			out.writeUTF("Пленники ");
			out.writeBoolean(true); // a unit figure: spell type 0, item type 0
			out.writeInt(0);
			out.writeInt(0);
			out.writeBoolean(false);
			out.writeInt(0);
			for (int v : new int[] { 0, a.prisoners, 0, a.prisoners }) // min, max, start, the pool the amount is taken from
				out.writeInt(v);
		}
	}

	/**
	 * 1700200 "quest", int v, UTF text: the reward waiting (v is 0) gives 100 gold and 50
	 * experience; a war cry (v 1, not cancelled) becomes the player's status; v prisoners are sold
	 * for 10 gold each (flag 16: sold, gold got, prisoners left); in the list v is the row: 0 gains
	 * 100 experience, 1 and 2 go on to their step (flag 4), 3 takes the player home (flag 2), 4 ends.
	 * Flag 1 sends the player's data.
	 */
	private static void answer(GameServer.Session s, GameServer.Account a, int v, String text, DataOutputStream out)
			throws IOException {
		Integer step = (Integer) s.data.remove(STEP);
		int flags = 0, sold = 0;
		if (a.rewardDue) {
			a.rewardDue = false;
			a.gold += 100;
			flags = gain(a, 50);
		} else if (step != null && step == 2) {
			if (v == 1) {
				a.status = text;
				flags = 1;
			}
		} else if (step != null && step == 3) {
			sold = Math.max(0, Math.min(v, a.prisoners));
			a.prisoners -= sold;
			a.gold += 10 * sold;
			flags = 1 | 16;
		} else if (v == 0)
			flags = gain(a, 100);
		else if (v == 1 || v == 2) {
			s.data.put(STEP, v == 1 ? 3 : 2);
			flags = 4;
		} else if (v == 3) {
			a.world = 0;
			flags = 2;
		}
		out.writeInt(1700201);
		out.writeInt(flags);
		if ((flags & 1) != 0)
			GameServer.player(a, out);
		if ((flags & 16) != 0)
			for (int r : new int[] { sold, 10 * sold, a.prisoners })
				out.writeInt(r);
	}

	// ---------------------------------------------------------------- the dialog cells' dialogs

	/** The index of the dialog cell of menu 41 called name in the account's world, or -1 (also without an account). */
	private static int cell(GameServer.Account a, String name) {
		World w = a == null ? null : WORLDS[a.world];
		for (int i = 0; w != null && i < w.cells.length; i++)
			if (w.cells[i][4] == 41 && w.cellNames[i].equals(name))
				return i;
		return -1;
	}

	/** 1700100 with a cell's name: 1700101, a list (mode 1): "Открыть" while the cell is open, then "Уйти". */
	private static void cellDialog(GameServer.Account a, int cell, DataOutputStream out) throws IOException {
		boolean open = !a.marked.contains(a.world + "/" + cell);
		out.writeInt(1700101);
		out.writeInt(1);
		out.writeInt(open ? 2 : 1);
		for (String[] row : open ? new String[][] { { "Открой тайник и возьми 50 золота.", "Открыть" }, { "Вернись к своим делам.", "Уйти" } }
				: new String[][] { { "Тайник пуст.", "Уйти" } }) {
			out.writeUTF(row[0]);
			out.writeUTF(row[1]);
			out.writeBoolean(false); // no unit figure
			out.writeInt(0);
			out.writeInt(0);
			out.writeBoolean(false); // no player figure
			out.writeInt(0);
		}
	}

	/**
	 * 1700200 with a cell's name, int row, UTF: row 0 of an open cell marks exactly that cell done,
	 * gives 50 gold (flags 8 and 1) and leaves the quest's reward waiting; else flags 0.
	 */
	private static void cellAnswer(GameServer.Account a, int cell, int row, DataOutputStream out) throws IOException {
		boolean opened = row == 0 && a.marked.add(a.world + "/" + cell);
		if (opened) {
			a.gold += 50;
			a.rewardDue = true;
		}
		out.writeInt(1700201);
		out.writeInt(opened ? 8 | 1 : 0);
		if (opened)
			GameServer.player(a, out);
	}

	/** Adds experience, a level (and a skill point) for each 100 x level of it; flag 1. */
	private static int gain(GameServer.Account a, int experience) {
		for (a.experience += experience; a.experience >= 100 * a.level; a.level++, a.skillPoints++)
			a.experience -= 100 * a.level;
		return 1;
	}
}
