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
 * blank or plain images of valid sizes; every other code gets a failure reply (see reply()).
 * Handlers are kept by request code in {@link #handlers}; add one with {@link #handle}.
 *
 * System properties: gameserver.bootPort (43000), gameserver.gamePort (43001),
 * gameserver.errorPort (44440), gameserver.dataVersion (1; a new value makes the client reload).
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
		public final Map<String, Object> data = new HashMap<String, Object>();
	}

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

	public GameServer() {
		this(Integer.getInteger("gameserver.bootPort", 43000), Integer.getInteger("gameserver.gamePort", 43001),
				Integer.getInteger("gameserver.errorPort", 44440), Integer.getInteger("gameserver.dataVersion", 1));
	}

	public GameServer(int bootPort, int gamePort, int errorPort, int dataVersion) {
		this.bootPort = bootPort;
		this.gamePort = gamePort;
		this.errorPort = errorPort;
		this.dataVersion = dataVersion;
		handle(8000000, (s, code, in, out) -> out.writeInt(this.gamePort));
		handle(1000000, (s, code, in, out) -> gameData(in.readInt(), out));
		handle(3100000, (s, code, in, out) -> { out.writeInt(code + 1); out.writeInt(0); }); // no splash
	}

	public GameServer handle(int code, Handler h) {
		handlers.put(code, h);
		return this;
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer().start();
		System.out.println("Game server stand-in: bootstrap port " + server.bootPort + ", game port "
				+ server.gamePort + ", error reports on " + server.errorPort + ", data version " + server.dataVersion);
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
			out.writeInt(dataVersion);
		else if (sub >= 1 && sub <= 8)
			out.write(table(sub));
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

	/** 1: skills (ItemRecord.load): value pool, then name, icon text, description, sound, effect, level, slot. */
	private static void skills(DataOutputStream out) throws IOException {
		ints(out, 1, 2, 3, 4, 5, 10, 20, 30, 40, 50);
		String[] names = { "Сила", "Защита", "Скорость" };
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
		String[] names = { "Гоблин", "Орк", "Тролль" };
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
		out.writeBoolean(false); // serverFlag
		out.writeUTF("http://localhost/"); // serverNote
		out.writeInt(1); // serverNames
		out.writeUTF("localhost");
		out.writeUTF("localhost"); // menu 19 labels, the last one "back"
		out.writeUTF("Назад");
		out.writeUTF("Сервер на этой машине."); // menu 19 texts
		out.writeUTF("Назад");
		out.writeInt(1); // level
		out.writeInt(10); // BattleEngine.attackScale
		out.writeInt(50); // BattleEngine.tickLength (ms)
		out.writeInt(0); // dropped
		out.writeInt(1); // BattleEngine.knockbackScale
		matrix(out, new int[][] { { 0, 0 }, { 24, 0 }, { -24, 0 }, { 0, 24 }, { 0, -24 } }); // spreadOffsets
		out.writeInt(48); // Battle.startPosition
		out.writeInt(48);
		for (int v : new int[] { 1000, 10, 10, 10, 500, 10, 24, 500, 10 })
			out.writeInt(v); // the 9 Unit2 constants
		for (int v : new int[] { -10, -23, 20, 27, 0 })
			out.writeInt(v); // PathFinder: 4 ints and a dropped one
		ints(out, 4, 4); // PathFinder.costTable
		matrix(out, new int[][] { { 1, 1 }, { -1, 1 }, { 1, -1 }, { -1, -1 } }); // PathFinder.moveCosts
		out.writeInt(5); // AiUnit.fleeRatio
		out.writeInt(100 * 100); // AiUnit.detectRange (squared px)
		out.writeInt(200 * 200); // AiUnit.loseRange
		out.writeInt(1); // AiUnit.routes: one route of {dx, dy, time}
		matrix(out, new int[][] { { 0, 0, 2000 }, { 48, 0, 2000 }, { 48, 48, 2000 }, { 0, 48, 2000 } });
		out.writeInt(0); // UnitType.currentIndex
		ints(out, 0, 1, 2); // GameMap.tileTypes
		out.writeInt(12); // GameMap.mapWidth, mapHeight
		out.writeInt(8);
		for (int v : new int[] { 15, 30, 30, 5, 300, 5, 300, 0 })
			out.writeInt(v); // buttonHeight, marginX, marginY, shakeAmount, unitLimit, rowCount, bonusLimit, dropped
		out.writeUTF("3 у.е."); // currencyText
		for (int v : new int[] { -10, 10, 8, 1000 })
			out.writeInt(v); // minScore, maxScore, mapSize, BattleEngine.stallLimit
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

	/** 6: map object types (BodyParts), no leading int: name, frame width, variant, pose, 10 frame ms, 6 strips. */
	private static void mapObjectTypes(DataOutputStream out) throws IOException {
		int[] colors = { 0xFFC08040, 0xFF4080C0 };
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

	/** 7: spell types (ImagePair): name, front and back image, the offset x and y of each from the item's point. */
	private static void spellTypes(DataOutputStream out) throws IOException {
		out.writeInt(2);
		for (int i = 0; i < 2; i++) {
			out.writeInt(i);
			out.writeUTF("spell" + i);
			blob(out, png(8, 8, 0xFFA0A0FF));
			blob(out, png(8, 8, 0xFF8080C0));
			for (int k = 0; k < 2; k++) {
				out.writeInt(-4);
				out.writeInt(-8);
			}
		}
	}

	/** 8: item types (Sprite): name, image (drawn bottom-centred), the x and y where spell images attach. */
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
