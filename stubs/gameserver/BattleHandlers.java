package gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's battles, not the real server. It builds a battle from the player's army
 * (the account's troops and characters) and the target named in 1300000, but does not fight it:
 * the client runs the units. The stand-in schedules the orders the client sends each turn and books
 * the end the client reports. A connection has at most one battle (Session.data BATTLE).
 * - 1300000 UTF target, int x, int y (its pixel): a wandering army or a named place (ENEMIES, any
 *   other army name gets DEFAULT), or "P"/"F" and a player's name (that player's army): 1300001,
 *   else (no target, an army this player has beaten) 1300002.
 * - 1310000: 1310001 and the battle as Battle.State.load reads it: the player's group 0 (team 0,
 *   CAPACITY units on the field, all waiting off it) against the target's group 1 (on the field
 *   right of the target). A troop costs FEE dinars a soldier to bring; one the player's gold does
 *   not cover is sent unpayable (BattleUnit.enemy false).
 * - 1300010 attack, and 1321000 attack from a place the player is shut in (captured): 1300011
 *   with a battle set up, else 1300012.
 * - 1300020 escape: 1300021 (the battle is off), but 1300022 from an army that chases the hero.
 * - 1330000 the end of a turn, int turnCounter and the orders (int unit, int targetUnit, int x,
 *   int y, bool hold): 1330001, int replayTurn (LEAD turns on) and the orders of the player's own
 *   units, to run then. The stand-in never sends 1330002 (a resync): it has no state of its own.
 * - 1340000 the end, bool victory and every unit's int hp and bool on the field: 1340001 and the
 *   legionnaires (the player's soldiers) lost, the veterans (heroes) lost, captives (half the
 *   enemy's soldiers lost, if won), skulls (enemy units killed), dinars (LOOT a soldier of the
 *   enemy, if won). The account is booked: its troops keep the soldiers left, the troops that fought
 *   are paid for, captives join the prisoners, dinars the gold, a beaten army goes to beaten.
 */
final class BattleHandlers {

	/** A battle: the target, how it was set up, and its units' groups, hp and account troop (-1 none). */
	static final class Fight {
		String target;
		boolean army, chases, captured;
		int x, y, playerX, playerY, players;
		final List<int[]> enemy = new ArrayList<int[]>();
		final List<int[]> spots = new ArrayList<int[]>();
		int[] hp, troop;
		boolean[] hero;
	}

	static final String BATTLE = "battle";
	static final int CAPACITY = 3, FEE = 10, LOOT = 10, LEAD = 5, HERO_HP = 20, VIEW_COLUMNS = 14, VIEW_ROWS = 10;
	/** The armies and places: their troops {unit type, soldiers, look}; a hero is {-1, hp, look}. */
	static final String[] NAMES = { "Гоблины", "Орки", "Тролли", "Башня", "Крепость" };
	static final int[][][] ENEMIES = { { { 0, 4, 1 }, { 0, 3, 1 } }, { { 1, 6, 3 }, { 1, 5, 3 } },
			{ { 2, 5, 4 }, { -1, 15, 4 } }, { { 1, 8, 0 } }, { { 1, 8, 0 }, { 2, 4, 0 } } };
	static final int[][] DEFAULT = { { 1, 5, 0 }, { 2, 3, 0 } };
	/**
	 * BattleUnit.stats by unit type, then a hero's: 0, 1 ms a pixel straight and slanting, 2 ms between
	 * strikes, 3 reach (px), 4, 5 % per ally and enemy near, 6 strike (% of the soldiers; a hero's
	 * in hp), 7 % struck back, 8 push, 9 move points, 11 % guarded when idle, 12 pull, 15 poison %,
	 * 16 stun (ms a soldier), 17 the blood enemy's unit type.
	 */
	static final int[][] STATS = { { 40, 56, 700, 40, 5, 5, 30, 50, 0, 5, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 48, 68, 800, 40, 5, 5, 30, 50, 0, 5, 0, 20, 0, 0, 0, 10, 0, -1 },
			{ 60, 84, 900, 40, 5, 5, 40, 30, 12, 5, 0, 0, 0, 0, 0, 0, 300, -1 },
			{ 30, 42, 600, 40, 0, 0, 7, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 2 } };

	private BattleHandlers() {
	}

	static void install(final GameServer server) {
		server.handle(1300000, (s, code, in, out) -> {
			Fight f = fight(server, account(s), in.readUTF(), in.readInt(), in.readInt());
			s.data.put(BATTLE, f);
			out.writeInt(f != null ? 1300001 : 1300002);
		});
		server.handle(1310000, (s, code, in, out) -> {
			Fight f = (Fight) s.data.get(BATTLE);
			if (f != null)
				setup(account(s), f, out);
		});
		for (int attack : new int[] { 1300010, 1321000 })
			server.handle(attack, (s, code, in, out) -> out.writeInt(s.data.get(BATTLE) != null ? 1300011 : 1300012));
		server.handle(1300020, (s, code, in, out) -> {
			Fight f = (Fight) s.data.get(BATTLE);
			if (f != null && !f.chases)
				s.data.remove(BATTLE);
			out.writeInt(f != null && !f.chases ? 1300021 : 1300022);
		});
		server.handle(1330000, (s, code, in, out) -> {
			Fight f = (Fight) s.data.get(BATTLE);
			int turn = in.readInt();
			List<int[]> orders = new ArrayList<int[]>();
			for (int n = in.readInt(); n > 0; n--) {
				int[] o = { in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readBoolean() ? 1 : 0 };
				if (f != null && f.hp != null && o[0] >= 0 && o[0] < f.players && o[1] >= -1 && o[1] < f.hp.length)
					orders.add(o);
			}
			if (f == null)
				return;
			out.writeInt(1330001);
			out.writeInt(turn + LEAD);
			out.writeInt(orders.size());
			for (int[] o : orders) {
				for (int k = 0; k < 4; k++)
					out.writeInt(o[k]);
				out.writeBoolean(o[4] != 0);
			}
		});
		server.handle(1340000, (s, code, in, out) -> {
			Fight f = (Fight) s.data.remove(BATTLE);
			boolean victory = in.readBoolean();
			int n = in.readInt();
			if (f == null || f.hp == null || n != f.hp.length)
				return;
			int[] hp = new int[n];
			boolean[] fought = new boolean[n];
			for (int i = 0; i < n; i++) {
				hp[i] = Math.max(0, in.readInt());
				fought[i] = in.readBoolean();
			}
			book(account(s), f, victory, hp, fought, out);
		});
	}

	private static GameServer.Account account(GameServer.Session s) {
		return s.account != null ? s.account : new GameServer.Account("", "", 0, 0);
	}

	/** The battle against the named target at (x, y), or null. */
	private static Fight fight(GameServer server, GameServer.Account a, String target, int x, int y) {
		Fight f = new Fight();
		f.target = target;
		f.x = x;
		f.y = y;
		if (target.length() > 1 && "PF".indexOf(target.charAt(0)) >= 0) { // a player
			f.target = target.substring(1); // the name, without the client's prefix
			GameServer.Account other = server.accounts.get(f.target);
			if (other == null || other == a)
				return null;
			for (int[] t : other.troops)
				f.enemy.add(t.clone());
			for (int i = 0; i < other.characters.size(); i++)
				f.enemy.add(new int[] { -1, HERO_HP, 2 });
		} else {
			int k = java.util.Arrays.asList(NAMES).indexOf(target);
			if (target.isEmpty() || a.beaten.contains(target))
				return null;
			for (int[] t : k >= 0 ? ENEMIES[k] : DEFAULT)
				f.enemy.add(t);
			f.army = k < 3;
			f.chases = k == 2;
			f.captured = k >= 3;
		}
		// the player sets units down left of the target, three abreast (Battle's spreadOffsets); the enemy
		// stands right of it, some seconds' march away
		int[] p = spot(a, f.spots, x - 96, y, 24);
		f.playerX = p[0];
		f.playerY = p[1];
		for (int i = 0; i < f.enemy.size(); i++)
			spot(a, f.spots, x + 72, y + 30 * (i - f.enemy.size() / 2), 0);
		return f;
	}

	/** The setup (1310001), Battle.State.load's format; it also fixes the units' order for the turns and the end. */
	private static void setup(GameServer.Account a, Fight f, DataOutputStream out) throws IOException {
		List<Object[]> units = new ArrayList<Object[]>(); // group, troop index, {type, soldiers, look}, label
		for (int i = 0; i < a.troops.length; i++)
			units.add(new Object[] { 0, i, a.troops[i], GameServer.UNIT_TYPES[a.troops[i][0]] });
		for (String c : a.characters)
			units.add(new Object[] { 0, -1, new int[] { -1, HERO_HP, 2 }, c != null ? c : a.name.isEmpty() ? "Вожак" : a.name });
		f.players = units.size();
		for (int[] e : f.enemy)
			units.add(new Object[] { 1, -1, e, e[0] >= 0 ? GameServer.UNIT_TYPES[e[0]] : "Вождь" });
		f.hp = new int[units.size()];
		f.troop = new int[units.size()];
		f.hero = new boolean[units.size()];

		out.writeInt(1310001);
		out.writeUTF(f.target);
		out.writeUTF(f.captured ? "Ты заперт в стенах. Пробейся!" : "Враг преградил тебе путь.");
		out.writeUTF("Враг разбит!");
		out.writeUTF("Твое войско разбито.");
		out.writeBoolean(!f.captured); // canRetreat, captured, canEscape
		out.writeBoolean(f.captured);
		out.writeBoolean(!f.captured);
		out.writeInt(f.x / 24); // spawnCol, spawnRow: the hero steps away from the target after an escape
		out.writeInt(f.y / 24);
		List<int[]> troops = new ArrayList<int[]>(), heroes = new ArrayList<int[]>();
		for (int[] e : f.enemy)
			(e[0] >= 0 ? troops : heroes).add(e);
		out.writeInt(troops.size());
		for (int[] t : troops)
			for (int v : t)
				out.writeInt(v);
		out.writeInt(heroes.size());
		for (int[] h : heroes) {
			for (int v : new int[] { 0, h[2], 1, h[1] }) // item type, look, count, strength
				out.writeInt(v);
			for (int k = 0; k < 4; k++)
				out.writeBoolean(false);
		}
		out.writeInt(f.x / 24 - VIEW_COLUMNS / 2);
		out.writeInt(f.y / 24 - VIEW_ROWS / 2);
		out.writeInt(VIEW_COLUMNS);
		out.writeInt(VIEW_ROWS);
		out.writeInt(f.playerX);
		out.writeInt(f.playerY);
		out.writeInt(0); // currentGroup
		out.writeInt(2);
		for (int g = 0; g < 2; g++) {
			out.writeInt(g); // team
			out.writeInt(g == 0 ? CAPACITY : f.enemy.size());
			for (int k = 0; k < 8; k++)
				out.writeInt(0);
			out.writeInt(g == 0 ? f.players : f.enemy.size());
		}
		for (int i = 0; i < units.size(); i++) {
			int group = (Integer) units.get(i)[0];
			int[] t = (int[]) units.get(i)[2];
			boolean hero = t[0] < 0;
			int[] at = group == 0 ? new int[] { -1, -1 } : f.spots.get(1 + i - f.players);
			f.hp[i] = t[1];
			f.troop[i] = (Integer) units.get(i)[1];
			f.hero[i] = hero;
			for (int v : new int[] { at[0], at[1], hero ? 0 : t[0], t[2], 0, group, hero ? 0 : t[0], t[1], t[1] })
				out.writeInt(v); // position, item type, look, variant, group, rank (a troop: its unit type), hp, max hp
			for (int v : STATS[hero ? 3 : t[0]])
				out.writeInt(v);
			for (int v : new int[] { 0, 0, 0 }) // ready from turn 0, no bleeding
				out.writeInt(v);
			out.writeBoolean(false);
			out.writeUTF((String) units.get(i)[3]);
			out.writeBoolean(group == 0); // facing
			out.writeBoolean(hero);
			out.writeBoolean(false); // dead
			out.writeBoolean(group != 0 || hero || FEE * t[1] <= a.gold); // payable
			for (boolean b : new boolean[] { false, !hero && t[0] == 2, false, true }) // shoots, leaps, hidden, strikes
				out.writeBoolean(b);
		}
	}

	/** The end (1340001), booked on the account. */
	private static void book(GameServer.Account a, Fight f, boolean victory, int[] hp, boolean[] fought, DataOutputStream out)
			throws IOException {
		int lost = 0, veterans = 0, enemyLost = 0, killed = 0, enemySoldiers = 0, fee = 0;
		List<int[]> troops = new ArrayList<int[]>();
		for (int i = 0; i < hp.length; i++)
			if (i < f.players && f.troop[i] >= 0) {
				lost += f.hp[i] - hp[i];
				fee += fought[i] ? FEE * f.hp[i] : 0;
				if (hp[i] > 0)
					troops.add(new int[] { a.troops[f.troop[i]][0], hp[i], a.troops[f.troop[i]][2] });
			} else if (i < f.players)
				veterans += hp[i] == 0 ? 1 : 0;
			else {
				enemyLost += f.hero[i] ? 0 : f.hp[i] - hp[i];
				enemySoldiers += f.hero[i] ? 0 : f.hp[i];
				killed += hp[i] == 0 ? 1 : 0;
			}
		int captives = victory ? enemyLost / 2 : 0, dinars = victory ? LOOT * enemySoldiers : 0;
		a.troops = troops.toArray(new int[0][]);
		a.gold = Math.max(0, a.gold - fee + dinars);
		a.prisoners += captives;
		if (victory && f.army)
			a.beaten.add(f.target);
		out.writeInt(1340001);
		for (int v : new int[] { lost, veterans, captives, killed, dinars })
			out.writeInt(v);
	}

	/**
	 * The first point from (x, y) outward, on a grid of 24 by 30 px, where a unit (its box 20 x 27
	 * px above its point, PathFinder.box*) stands on open ground, also reach px to either side,
	 * and clear of the units placed so far (then placed too).
	 */
	private static int[] spot(GameServer.Account a, List<int[]> taken, int x, int y, int reach) {
		ListHandlers.World w = ListHandlers.WORLDS[a.world];
		for (int r = 0; r < 8; r++)
			for (int i = -r; i <= r; i++)
				for (int j = -r; j <= r; j++) {
					int[] p = { x + 24 * i, y + 30 * j };
					boolean free = Math.max(Math.abs(i), Math.abs(j)) == r;
					for (int[] t : taken)
						free &= Math.abs(t[0] - p[0]) > 20 + 2 * reach || Math.abs(t[1] - p[1]) > 27;
					for (int dx = -reach - 10; dx <= reach + 10 && free; dx += 5)
						for (int dy = -23; dy <= 4 && free; dy += 9)
							free = open(w, p[0] + dx, p[1] + dy);
					if (free) {
						taken.add(p);
						return p;
					}
				}
		taken.add(new int[] { x, y });
		return taken.get(taken.size() - 1);
	}

	/** No water and no object on the cell under the pixel (x, y) of the world w. */
	private static boolean open(ListHandlers.World w, int x, int y) {
		int cols = w.ground.length, rows = w.ground[0].length;
		int c = Math.floorMod(Math.floorDiv(x, 24), cols), r = Math.floorMod(Math.floorDiv(y, 24), rows);
		for (int[] o : w.objects)
			if (o[0] == c && o[1] == r)
				return false;
		return w.ground[c][r] != 1;
	}
}
