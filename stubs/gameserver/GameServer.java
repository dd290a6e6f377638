package gameserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A stand-in for the game's server, for running and testing the client on this machine; it is not
 * the real server. Plain Java SE 8, no dependencies.
 *
 * It listens on the loopback address: the bootstrap port (8000000 + UTF -> int gamePort), the game
 * port, and the error-report port (one unframed UTF per connection, printed). Frames are
 * length-prefixed (4 bytes, least significant first, each shifted by -128), one thread per
 * connection, strictly one reply per request. The 1000000 requests get game data built here, with
 * blank or plain images of valid sizes; register (1100010) and login (1100000) work on accounts
 * kept in memory for the server's life and shared by every connection; 1200000 sends the player
 * and a small world built in code; ListHandlers, PlayerHandlers, ChatHandlers and BattleHandlers
 * answer the other requests of the game's menus, chat and battles; a code without a handler gets a
 * failure reply (see reply()). Handlers are kept by request code in {@link #handlers}; add one
 * with {@link #handle}.
 *
 * System properties: gameserver.bootPort (43000), gameserver.gamePort (43001),
 * gameserver.errorPort (44440), gameserver.dataVersion (by default worked out from the tables, so
 * it changes with them; a new value makes the client reload),
 * gameserver.accounts (accounts made at start: "name:password" or "name:password:banned", comma
 * separated), gameserver.serverFlag (true: the game data's serverFlag, a main-menu row opening serverNote).
 */
public final class GameServer {

	/** Writes the reply to one request; in holds the parameters that follow the request code. */
	public interface Handler {
		void handle(Session s, int code, DataInputStream in, DataOutputStream out) throws IOException;
	}

	/** The state of one connection, i.e. of one player. */
	public static final class Session {
		public String name = "";
		public String password = "";
		public boolean loggedIn;
		/** The account logged in on this connection, or null. */
		public Account account;
		public final Map<String, Object> data = new HashMap<String, Object>();

		void logIn(Account a) {
			logOut();
			synchronized (a) {
				a.session = this;
			}
			account = a;
			name = a.name;
			password = a.password;
			loggedIn = true;
		}

		void logOut() {
			if (account != null)
				synchronized (account) {
					if (account.session == this)
						account.session = null;
				}
			account = null;
			loggedIn = false;
		}
	}

	/** A player's account and the player's state, as the map reply (1200000/1) sends it. */
	public static final class Account {
		public final String name, password;
		/** The register choices: look (menu 22, the troops' look) and avatar (menu 2, a mapObjectTypes index). */
		public final int look, avatar;
		public boolean banned;
		/** The live connection this account is logged in on, or null. */
		public Session session;
		public int level = 1, experience = 0, gold = 500, crystals = 5, prisoners = 10, skillPoints = 1;
		public String status = "";
		/** How many lines of the chat log (ChatHandlers) this player has been sent. */
		public int chatSeen;
		/** The world the player is in (ListHandlers.WORLDS), a posted challenge, a quest reward waiting. */
		public int world;
		public boolean challenge, rewardDue;
		/** The dialog cells the player has marked done, as "world/cell index". */
		public final Set<String> marked = Collections.synchronizedSet(new HashSet<String>());
		/** Hunger, sent as GameMap.currentTime: 1000 a percent; eating a prisoner or soldier takes 1000 off (PlayerHandlers). */
		public int hunger = 60000;
		/** The characters' names (renamed by 1409000, eaten by 1406000); null is the commander named after the player. */
		public final List<String> characters = new ArrayList<String>(Collections.singletonList((String) null));
		/** Messages to the administration (1459000). */
		public final List<String> letters = Collections.synchronizedList(new ArrayList<String>());
		/** One level per skill (1000000/1), and 8 + one stock per unit type (1000000/2). */
		public int[] skillLevels = new int[SKILLS.length], inventory = new int[8 + UNIT_TYPES.length];
		/** The troops: {unit type, soldiers, look (a spell type)} each. */
		public int[][] troops;
		/** The wandering armies this player has beaten (BattleHandlers): they have left the player's world. */
		public final Set<String> beaten = Collections.synchronizedSet(new HashSet<String>());

		public Account(String name, String password, int look, int avatar) {
			this.name = name;
			this.password = password;
			this.look = look;
			this.avatar = avatar < 0 || avatar >= MAP_OBJECT_TYPES ? 0 : avatar;
			inventory[8] = 20;
			troops = new int[][] { { 0, 10, look < 0 || look >= SPELL_TYPES ? 0 : look } };
		}
	}

	static final String[] SKILLS = { "Сила", "Защита", "Скорость" };
	static final String[] UNIT_TYPES = { "Гоблин", "Орк", "Тролль" };
	/** Menus 2 and 22 offer 5 avatars (map object types) and 5 looks (spell types). */
	static final int MAP_OBJECT_TYPES = 5, SPELL_TYPES = 5;

	/** Codes whose reply the client does not read, or reads only as one int with nothing after it. */
	static final Set<Integer> PLAIN = new HashSet<Integer>(Arrays.asList(
			1407000, 1454000, 1460000, 2000000, 1452000, 1459000, 1431000, 1432000));

	public final int bootPort, gamePort, errorPort, dataVersion;
	public final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
	/** Every request seen, as "code" or, for 1000000, "1000000/sub". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	public boolean quiet;
	private final List<Closeable> open = Collections.synchronizedList(new ArrayList<Closeable>());
	private final List<Thread> acceptors = new ArrayList<Thread>();
	private final Map<Integer, byte[]> tables = new HashMap<Integer, byte[]>();
	/** Accounts by name, for the server's life. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	public GameServer() {
		this(Integer.getInteger("gameserver.bootPort", 43000), Integer.getInteger("gameserver.gamePort", 43001),
				Integer.getInteger("gameserver.errorPort", 44440), Integer.getInteger("gameserver.dataVersion", 0));
	}

	public GameServer(int bootPort, int gamePort, int errorPort, int dataVersion) {
		this.bootPort = bootPort;
		this.gamePort = gamePort;
		this.errorPort = errorPort;
		this.dataVersion = dataVersion;
		handle(8000000, (s, code, in, out) -> out.writeInt(this.gamePort));
		handle(1000000, (s, code, in, out) -> gameData(in.readInt(), out));
		handle(3100000, (s, code, in, out) -> { out.writeInt(code + 1); out.writeInt(0); }); // no splash
		handle(1100010, (s, code, in, out) -> register(s, in, out));
		handle(1100000, (s, code, in, out) -> login(s, in, out));
		handle(1200000, (s, code, in, out) -> enterWorld(s, in.readInt(), out));
		for (int quit : new int[] { 1407000, 2000000 }) // the client leaves: the name is free to log in again
			handle(quit, (s, code, in, out) -> { s.logOut(); out.writeInt(code + 1); });
		for (String a : System.getProperty("gameserver.accounts", "").split(",")) {
			String[] f = a.split(":");
			if (f.length >= 2)
				account(f[0], f[1]).banned = f.length > 2 && f[2].equals("banned");
		}
		ChatHandlers.install(this);
		ListHandlers.install(this);
		PlayerHandlers.install(this);
		BattleHandlers.install(this);
	}

	/** The account of this name, made with the first avatar and look if there is none. */
	public Account account(String name, String password) {
		Account a = new Account(name, password, 0, 0), old = accounts.putIfAbsent(name, a);
		return old != null ? old : a;
	}

	public GameServer handle(int code, Handler h) {
		handlers.put(code, h);
		return this;
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer().start();
		System.out.println("Game server stand-in: bootstrap port " + server.bootPort + ", game port "
				+ server.gamePort + ", error reports on " + server.errorPort + ", data version "
				+ (server.dataVersion != 0 ? server.dataVersion : server.contentVersion()));
		Thread.currentThread().join();
	}

	/** Binds every port, starts the accept threads and returns once listening. */
	public GameServer start() throws IOException {
		try {
			listen(bootPort, false);
			if (gamePort != bootPort)
				listen(gamePort, false);
			listen(errorPort, true);
		} catch (IOException e) {
			stop();
			throw e;
		}
		return this;
	}

	/** Closes the listening sockets and every open connection; returns once the ports are free. */
	public void stop() {
		synchronized (open) {
			for (Closeable c : open)
				try {
					c.close();
				} catch (IOException e) {
				}
			open.clear();
		}
		for (Thread t : acceptors)
			try {
				t.join(2000); // a socket closed during accept() is released when that thread leaves it
			} catch (InterruptedException e) {
			}
		acceptors.clear();
	}

	private void listen(int port, final boolean errorReports) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		open.add(server);
		acceptors.add(thread("accept " + port, () -> {
			try {
				while (true) {
					final Socket socket = server.accept();
					open.add(socket);
					thread("conn " + port, () -> {
						try {
							if (errorReports)
								report(new DataInputStream(socket.getInputStream()).readUTF());
							else
								serve(socket.getInputStream(), socket.getOutputStream());
						} catch (IOException e) {
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
							}
							open.remove(socket);
						}
					});
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}));
	}

	private static Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, "gameserver " + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void report(String msg) {
		errors.add(msg);
		System.out.println("Game server stand-in: error report: " + msg);
	}

	private void log(String msg) {
		requests.add(msg);
		if (!quiet)
			System.out.println("Game server stand-in: request " + msg);
	}

	/** One connection: read a frame, reply with one frame, until the client closes. */
	private void serve(InputStream rawIn, OutputStream rawOut) throws IOException {
		Session session = new Session();
		try {
			frames(session, rawIn, rawOut);
		} finally {
			session.logOut();
		}
	}

	private void frames(Session session, InputStream rawIn, OutputStream rawOut) throws IOException {
		byte[] prefix = new byte[4];
		while (true) {
			DataInputStream raw = new DataInputStream(rawIn);
			raw.readFully(prefix);
			int len = 0;
			for (int i = 0; i < 4; i++)
				len |= ((prefix[i] ^ 0x80) & 0xFF) << 8 * i;
			if (len < 4 || len > 500000)
				return;
			byte[] payload = new byte[len];
			raw.readFully(payload);
			byte[] reply = reply(session, new DataInputStream(new ByteArrayInputStream(payload)));
			byte[] frame = new byte[4 + reply.length];
			for (int i = 0; i < 4; i++)
				frame[i] = (byte) (((reply.length >>> 8 * i) & 0xFF) ^ 0x80);
			System.arraycopy(reply, 0, frame, 4, reply.length);
			rawOut.write(frame);
			rawOut.flush();
		}
	}

	/**
	 * Runs the handler of the request's code. Without one (or if it fails or writes nothing) the
	 * reply is a failure: code+1 where the client reads nothing or just that int (PLAIN), else 0,
	 * which no client check takes for success.
	 */
	byte[] reply(Session s, DataInputStream in) throws IOException {
		int code = in.readInt();
		if (code != 1000000)
			log(Integer.toString(code));
		Handler h = handlers.get(code);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (h != null)
			try {
				h.handle(s, code, in, new DataOutputStream(buf));
			} catch (Exception e) {
				System.out.println("Game server stand-in: handler " + code + " failed: " + e);
				buf.reset();
			}
		if (buf.size() == 0)
			new DataOutputStream(buf).writeInt(PLAIN.contains(code) ? code + 1 : 0);
		return buf.toByteArray();
	}

	// ---------------------------------------------------------------- game data (1000000)

	private void gameData(int sub, DataOutputStream out) throws IOException {
		log("1000000/" + sub);
		out.writeInt(1000001); // dropped by the client
		if (sub == 10)
			out.writeInt(dataVersion != 0 ? dataVersion : contentVersion());
		else if (sub >= 1 && sub <= 8)
			out.write(table(sub));
	}

	/** A version that changes whenever the tables do, so a client's cache never outlives them; never -1. */
	private int contentVersion() throws IOException {
		int version = 1;
		for (int sub = 1; sub <= 8; sub++)
			version = 31 * version + java.util.Arrays.hashCode(table(sub));
		return version == -1 ? 1 : version;
	}

	private synchronized byte[] table(int sub) throws IOException {
		byte[] t = tables.get(sub);
		if (t == null) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			switch (sub) {
			case 1: skills(out); break;
			case 2: unitTypes(out); break;
			case 3: settings(out); break;
			case 4: tileTypes(out); break;
			case 5: buildingTypes(out); break;
			case 6: mapObjectTypes(out); break;
			case 7: spellTypes(out); break;
			default: itemTypes(out); break;
			}
			tables.put(sub, t = buf.toByteArray());
		}
		return t;
	}

	/** 1: skills (ItemRecord.load): value pool, then name, icon text, description, next level's description, effect, level, slot. */
	private static void skills(DataOutputStream out) throws IOException {
		ints(out, 1, 2, 3, 4, 5, 10, 20, 30, 40, 50); // a skill's values start at its unitOffsets entry (player())
		String[] names = SKILLS;
		out.writeInt(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i]);
			out.writeUTF(names[i] + ": навык");
			out.writeUTF(names[i] + " растёт с уровнем навыка.");
			out.writeUTF(names[i] + " +");
			out.writeUTF("");
			out.writeInt(1 + i); // level needed
			out.writeInt(4 + i); // stat slot (6 = tenths)
		}
	}

	/** 2: unit types (UnitType.loadTypes): name, description, cost (an item type index), 18 stats, 4 flags. */
	private static void unitTypes(DataOutputStream out) throws IOException {
		String[] names = UNIT_TYPES;
		out.writeInt(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i]);
			out.writeUTF(names[i] + " - боец армии.");
			out.writeInt(i);
			for (int k = 0; k < 18; k++)
				out.writeInt(10 * (i + 1) + k);
			for (int k = 0; k < 4; k++)
				out.writeBoolean(false);
		}
	}

	/** 3: the game-data block read by GameClient.loadGameData, field by field. */
	private static void settings(DataOutputStream out) throws IOException {
		ints(out, 1); // serverCodes
		out.writeUTF("stand-in 1"); // serverTitle
		out.writeBoolean(Boolean.getBoolean("gameserver.serverFlag")); // serverFlag: menu 0 gets a row opening serverNote
		out.writeUTF("http://localhost/"); // serverNote
		out.writeInt(1); // serverNames
		out.writeUTF("localhost");
		out.writeUTF("localhost"); // menu 19 labels, the last one "back"
		out.writeUTF("Назад");
		out.writeUTF("Сервер на этой машине."); // menu 19 texts
		out.writeUTF("Назад");
		out.writeInt(1); // GameClient.swornEnemyBonus
		out.writeInt(10); // BattleEngine.healScale
		out.writeInt(50); // BattleEngine.tickLength (ms)
		out.writeInt(0); // dropped
		out.writeInt(1); // BattleEngine.knockbackScale
		matrix(out, new int[][] { { 0, 0 }, { 24, 0 }, { -24, 0 }, { 0, 24 }, { 0, -24 } }); // spreadOffsets
		out.writeInt(48); // Battle.startPosition
		out.writeInt(48);
		// the 9 BattleUnit constants (ms but for the px of the last three): deathDuration, idleDefenseTime, poisonPeriod,
		// speedFactor (ms a px of a leap), bleedPeriod, leapRecovery, neighborRange, attackDelay, moveThreshold
		for (int v : new int[] { 1000, 3000, 1000, 10, 1000, 300, 48, 500, 60 })
			out.writeInt(v);
		for (int v : new int[] { -10, -23, 20, 27, 0 })
			out.writeInt(v); // PathFinder: 4 ints and a dropped one
		ints(out, 4, 4); // PathFinder.maxPush
		matrix(out, new int[][] { { 1, 1 }, { -1, 1 }, { 1, -1 }, { -1, -1 } }); // PathFinder.cornerPush
		out.writeInt(20); // AiUnit.fleeRatio: flee and chase end at rangeSq * 20 / 10, past the range that starts them
		out.writeInt(100 * 100); // AiUnit.detectRange (squared px)
		out.writeInt(200 * 200); // AiUnit.loseRange
		out.writeInt(2); // AiUnit.routes: wander routes of {dx, dy, wait ms} from an army's first point
		matrix(out, new int[][] { { 0, 0, 2000 }, { 48, 0, 2000 }, { 48, 48, 2000 }, { 0, 48, 2000 } });
		matrix(out, new int[][] { { 0, 0, 1000 }, { 24, 24, 1500 }, { 0, 48, 1000 } });
		out.writeInt(0); // UnitType.currentIndex
		ints(out, 0, 1, 2); // GameMap.tileTypes
		out.writeInt(12); // GameMap.mapWidth, mapHeight
		out.writeInt(8);
		for (int v : new int[] { 15, 30, 30, 5, 300, 5, 300, 0 })
			out.writeInt(v); // buttonHeight, marginX, marginY, shakeAmount, unitLimit, rowCount, bonusLimit, dropped
		out.writeUTF("3 у.е."); // currencyText
		for (int v : new int[] { -10, 10, 8, 1000 })
			out.writeInt(v); // minScore, maxScore, repathSteps, BattleEngine.stallLimit
		int[][] layout = new int[9][9];
		for (int[] row : layout)
			Arrays.fill(row, 1);
		out.writeInt(1); // Battle.levelLayouts
		matrix(out, layout);
	}

	/** 4: tile types (UiSkin): strip, 4 images, frame count, frame ms, blocked; the last sets the 24x24 cell. */
	private static void tileTypes(DataOutputStream out) throws IOException {
		int[] colors = { 0xFF3C7A2E, 0xFF2E4C9A, 0xFFB0A070 }; // grass, water (blocked), sand
		out.writeInt(colors.length);
		for (int i = 0; i < colors.length; i++) {
			out.writeInt(i);
			blob(out, png(2 * 24, 24, colors[i]));
			for (int k = 0; k < 4; k++)
				blob(out, png(24, 24, 0));
			out.writeInt(2);
			out.writeInt(500);
			out.writeBoolean(i == 1);
		}
	}

	/** 5: building types (AnimationInfo): strip, frame count, frame ms, anchor y, depth, solid, repeat. */
	private static void buildingTypes(DataOutputStream out) throws IOException {
		int[] colors = { 0xFF8A5A2A, 0xFF9A9A9A };
		out.writeInt(colors.length);
		for (int i = 0; i < colors.length; i++) {
			out.writeInt(i);
			blob(out, png(24, 32, colors[i]));
			out.writeInt(1);
			out.writeInt(500);
			out.writeInt(28);
			out.writeInt(0);
			out.writeBoolean(true);
			out.writeBoolean(true);
		}
	}

	/** 6: map object types (MapObjectType, the avatars of menu 2), no leading int: name, frame width, variant, pose, 10 frame ms, 6 strips. */
	private static void mapObjectTypes(DataOutputStream out) throws IOException {
		int[] colors = { 0xFFC08040, 0xFF4080C0, 0xFF40C080, 0xFFC04080, 0xFF808080 };
		out.writeInt(colors.length);
		for (int i = 0; i < colors.length; i++) {
			out.writeUTF("hero" + i);
			out.writeInt(16);
			out.writeInt(0);
			out.writeInt(0);
			for (int k = 0; k < 10; k++)
				out.writeInt(200);
			byte[] strip = png(2 * 16, 24, colors[i]);
			for (int k = 0; k < 6; k++)
				blob(out, strip);
		}
	}

	/** 7: spell types (SpellType, the looks of menu 22): name, front and back image, the offset x and y of each from the item's point. */
	private static void spellTypes(DataOutputStream out) throws IOException {
		out.writeInt(SPELL_TYPES);
		for (int i = 0; i < SPELL_TYPES; i++) {
			out.writeInt(i);
			out.writeUTF("spell" + i);
			blob(out, png(8, 8, 0xFFA0A0FF - 0x200000 * i));
			blob(out, png(8, 8, 0xFF8080C0));
			for (int k = 0; k < 2; k++) {
				out.writeInt(-4);
				out.writeInt(-8);
			}
		}
	}

	/** 8: item types (ItemType): name, image (drawn bottom-centred), the x and y where spell images attach. */
	private static void itemTypes(DataOutputStream out) throws IOException {
		int[] colors = { 0xFF40A040, 0xFFA04040, 0xFF404040 };
		out.writeInt(colors.length);
		for (int i = 0; i < colors.length; i++) {
			out.writeInt(i);
			out.writeUTF("item" + i);
			blob(out, png(16, 24, colors[i]));
			out.writeInt(0);
			out.writeInt(-16);
		}
	}

	// ---------------------------------------------------------------- accounts (1100010, 1100000)

	/**
	 * 1100010: UTF name, UTF password, int look (menu 22), int avatar (menu 2), UTF device, bool,
	 * UTF, bool. A free name makes the account and logs this connection in: 1100011. A taken (or
	 * empty) one: 1100012 and a free name to propose, the name and a digit.
	 */
	private void register(Session s, DataInputStream in, DataOutputStream out) throws IOException {
		String name = in.readUTF(), password = in.readUTF();
		int look = in.readInt(), avatar = in.readInt();
		Account a = new Account(name, password, look, avatar);
		if (!name.isEmpty() && accounts.putIfAbsent(name, a) == null) {
			s.logIn(a);
			out.writeInt(1100011);
			return;
		}
		String base = name.length() > 18 ? name.substring(0, 18) : name; // the client takes names of 1 to 20 chars
		int n = 1;
		while (accounts.containsKey(base + n))
			n++;
		out.writeInt(1100012);
		out.writeUTF(base + n);
	}

	/**
	 * 1100000: UTF name, UTF password, UTF device, bool, UTF, bool. 1100001 logs this connection in;
	 * else 1100002 and the reason: 2 no such name, 3 wrong password, 4 banned, 5 the name is in the
	 * game on another live connection.
	 */
	private void login(Session s, DataInputStream in, DataOutputStream out) throws IOException {
		String name = in.readUTF(), password = in.readUTF();
		Account a = accounts.get(name);
		int result;
		if (a == null)
			result = 2;
		else if (!a.password.equals(password))
			result = 3;
		else if (a.banned)
			result = 4;
		else
			synchronized (a) {
				result = a.session != null && a.session != s ? 5 : 1;
				if (result == 1)
					s.logIn(a);
			}
		if (result == 1)
			out.writeInt(1100001);
		else {
			out.writeInt(1100002);
			out.writeInt(result);
		}
	}

	// ---------------------------------------------------------------- the world (1200000)

	/** The hero's hitbox (GameMap.setSize): width, height. */
	static final int HERO_W = 10, HERO_H = 5;
	/** The world: COLUMNS x ROWS cells of 24 px; the hero starts at pixel 240,240, cell 10,10. */
	static final int COLUMNS = 40, ROWS = 30;
	/** Ground: tile type (UiSkin) per cell; 0 grass, 1 water (blocks), 2 sand. */
	static final int[][] GROUND = new int[COLUMNS][ROWS];
	/** Objects (AnimationInfo, all solid): {col, row, type}. */
	static final int[][] OBJECTS = { { 5, 4, 0 }, { 22, 20, 1 }, { 23, 20, 1 }, { 33, 17, 0 }, { 4, 26, 1 } };
	/** Named places (Grid.entries, battle targets): at the two buildings. */
	static final String[] PLACE_NAMES = { "Башня", "Крепость" };
	static final int[][] PLACES = { { 5, 4 }, { 33, 17 } };
	/**
	 * Dialog cells (Grid.cells), near the start and away from the armies: {col, row, type placed when
	 * done, state, menu FIRE beside it opens}, and their names: a well (41: its server dialog, by
	 * name, ListHandlers), a temple's ruin (29: the name is its text), an arena (33) and a portal (34).
	 */
	static final int[][] CELLS = { { 12, 5, 1, 0, 41 }, { 3, 17, 0, 0, 29 }, { 8, 12, 0, 0, 33 }, { 6, 8, 0, 0, 34 } };
	static final String[] CELL_NAMES = { "Старый колодец", "Здесь стоял древний храм.", "Арена", "Портал" };

	static {
		for (int c = 0; c < COLUMNS; c++)
			GROUND[c][15] = 2; // a sand road across the map, from edge to edge
		for (int c = 14; c <= 16; c++) // a lake 4 cells right of the start (cols 14-16, rows 7-13)
			for (int r = 7; r <= 13; r++)
				GROUND[c][r] = 1;
		for (int c = 28; c <= 31; c++) // and a pond in the north-east
			for (int r = 2; r <= 4; r++)
				GROUND[c][r] = 1;
	}

	/**
	 * 1200000 and int part: 0 opens the world; 1 the hero's hitbox and the player (GameMap.load);
	 * 2..6 the categories 1..5 (Grid.load) of the player's world (ListHandlers.world; the first world
	 * is the one built here), the last followed by the SMS text, the account
	 * name, the SMS number and no splash (int 0). Without a logged-in account the player is a guest.
	 */
	private void enterWorld(Session s, int part, DataOutputStream out) throws IOException {
		Account a = s.account != null ? s.account : new Account("", "", 0, 0);
		out.writeInt(1200001);
		if (part == 1) {
			out.writeInt(HERO_W);
			out.writeInt(HERO_H);
			player(a, out);
		} else if (part >= 2 && part <= 6)
			ListHandlers.world(a, part - 1, out);
		if (part == 6) {
			out.writeUTF("FW " + a.name);
			out.writeUTF("Аккаунт: " + a.name + "\rУровень: " + a.level);
			out.writeUTF("0000");
			out.writeInt(0);
		}
	}

	/**
	 * GameMap.load: UTF name, ints level, experience, experienceNeeded, gold, crystals, prisoners,
	 * skillPoints, iconFrame, avatar, maxArmySize, currentTime, UTF status, int arrays skillLevels,
	 * unitOffsets (one per skill), inventory (8 + one per unit type), troops (typeIndex, count, hp
	 * = look), characters (CharacterData.load).
	 */
	static void player(Account a, DataOutputStream out) throws IOException {
		out.writeUTF(a.name);
		for (int v : new int[] { a.level, a.experience, 100 * a.level, a.gold, a.crystals, a.prisoners, a.skillPoints, 0,
				a.avatar, 8, a.hunger })
			out.writeInt(v);
		out.writeUTF(a.status);
		ints(out, a.skillLevels);
		ints(out, PlayerHandlers.skillOffsets(a)); // unitOffsets into the skills' value pool (1000000/1)
		ints(out, a.inventory);
		out.writeInt(a.troops.length);
		for (int[] t : a.troops)
			for (int v : t)
				out.writeInt(v);
		out.writeInt(a.characters.size()); // the characters, at first the commander
		for (String c : a.characters) {
			out.writeUTF(c != null ? c : a.name.isEmpty() ? "Вожак" : a.name);
			for (int v : new int[] { 0, 2, PlayerHandlers.COMMANDER_MEAT, 5, 0, 3, 3, 0, 0 }) // classId (item type), hp (a spell type), attack (the hunger eating him takes off), defense, magic (title 0..2), luck, agility, 2 dropped
				out.writeInt(v);
			out.writeBoolean(true); // leader
			out.writeBoolean(false);
			ints(out, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2); // 18 stats as a unit type's: [6] strength, [17] the enemy unit type
			out.writeInt(0); // flags
			ints(out, new int[SKILLS.length]); // skill bonuses, one per skill
		}
	}

	/** The first world's wandering armies (Grid.load's category 5, without the count) but those in beaten; returns how many. */
	static int armies(Set<String> beaten, DataOutputStream out) throws IOException {
		// goblins walk a square route (startMode 0) south-east of the start, round two rocks
		return army(out, beaten, "Гоблины", new int[] { 492, 420, 636, 420, 636, 540, 492, 540 }, 0, 0, 1, 40, 60, 1, 12)
				// orcs wander the game data's routes (startMode 2) from a point south of the pond, and flee
				// from the hero within 150 px (contact, a battle, is at detectRange, 100 px)
				+ army(out, beaten, "Орки", new int[] { 660, 132 }, 2, 1, 2, 60, 150, 0, 0)
				// trolls stand (startMode 1) in the south-west and chase the hero within 160 px
				+ army(out, beaten, "Тролли", new int[] { 180, 612 }, 1, 2, 3, 30, 160, 2, 0);
	}

	/**
	 * AiUnit.load: UTF, UTF name, route points, canAttack, startMode, item type, spell type, speed (ms a pixel), range (px),
	 * aggro, int, kills, loop; nothing for an army in beaten (a player's beaten army has left the world). Returns how many
	 * were written, 1 or 0.
	 */
	static int army(DataOutputStream out, Set<String> beaten, String name, int[] route, int startMode, int itemType,
			int spellType, int speed, int range, int aggro, int kills) throws IOException {
		if (beaten.contains(name))
			return 0;
		out.writeUTF("");
		out.writeUTF(name);
		out.writeInt(route.length / 2);
		for (int v : route)
			out.writeInt(v);
		out.writeBoolean(true);
		for (int v : new int[] { startMode, itemType, spellType, speed, range, aggro, 0, kills })
			out.writeInt(v);
		out.writeBoolean(true);
		return 1;
	}

	// ---------------------------------------------------------------- encoding helpers

	/** A w x h PNG filled with one ARGB colour (0 = transparent). */
	public static byte[] png(int w, int h, int argb) throws IOException {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int[] px = new int[w * h];
		Arrays.fill(px, argb);
		im.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(im, "png", buf);
		return buf.toByteArray();
	}

	public static void blob(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	public static void ints(DataOutputStream out, int... v) throws IOException {
		out.writeInt(v.length);
		for (int x : v)
			out.writeInt(x);
	}

	public static void matrix(DataOutputStream out, int[][] m) throws IOException {
		out.writeInt(m.length);
		for (int[] row : m)
			ints(out, row);
	}
}
