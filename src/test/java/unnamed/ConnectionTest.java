/*
 * Each test starts and stops its own harness in a finally block, so one failure does not leave a
 * MIDlet running for the next. The framing tests swap GameClient's static raw streams for byte
 * arrays, call exchangeRequest directly and then read what it wrote and how it set up the input.
 * dialogShown waits for the connection-error dialog, menu 14 with dialogKind 21. OK on that dialog
 * ends the MIDlet. unitSkinsReply wraps the server's data handler so that a single table reply can
 * be replaced while every other request is still answered.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

import gameserver.GameServer;

/** An unreachable server, a connection lost while playing, and the framing they rest on: GameClient.exchangeRequest, its length bounds, readCount. */
public class ConnectionTest {

	private static final String LOST = "Связь с сервером потеряна.";

	static boolean dialogShown() throws InterruptedException {
		// The 30 s wait covers the client's start-up as well as a failing exchange.
		return MidletHarness.waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene && GameClient.scene.menuState == 14
				&& GameClient.scene.dialogKind == 21, 30000);
	}

	private static MidletHarness startToLoginMenu(GameServer server) throws Exception {
		MidletHarness h = new MidletHarness("Base.FeastOfWar", server).start();
		h.command("OK");
		assertTrue("login menu", MidletHarness.waitFor(() -> GameClient.gameCanvas.activeScene == GameClient.scene
				&& GameClient.scene.menuState == 1, 60000));
		return h;
	}

	/** OK on the error dialog ends the MIDlet. */
	private static void okQuits(MidletHarness h) throws InterruptedException {
		h.press(MidletHarness.FIRE);
		assertTrue("MIDlet ended", MidletHarness.waitFor(() -> !h.running(), 10000));
	}

	@Test
	public void unreachableServerShowsDialogAndOkQuits() throws Exception {
		// With no server given, the very first exchange fails, which brings up the dialog about an
		// outdated client or an unreachable server.
		MidletHarness h = new MidletHarness("Base.FeastOfWar", null).start();
		try {
			h.command("OK");
			assertTrue(dialogShown());
			assertTrue(GameClient.scene.dialogTitle.startsWith("Версия клиента устарела или сервер не доступен"));
			okQuits(h);
		} finally {
			h.stop();
		}
	}

	@Test
	public void serverGoneWhilePlayingShowsDialogAndOkQuits() throws Exception {
		MidletHarness h = startToLoginMenu(new GameServer());
		try {
			// The server is stopped only after the login menu shows, so the first failing exchange
			// is the login's own.
			h.server.stop();
			h.press(MidletHarness.DOWN); // "Вход"
			h.press(MidletHarness.FIRE);
			for (int state : new int[] { 3, 30 }) { // name, then password: type "1", then the keyboard's confirm key
				assertTrue(MidletHarness.waitFor(() -> GameClient.scene.menuState == state, 5000));
				// The same five presses enter each of the two fields.
				for (int key : new int[] { MidletHarness.FIRE, MidletHarness.UP, MidletHarness.LEFT, MidletHarness.LEFT, MidletHarness.FIRE })
					h.press(key);
			}
			assertTrue(dialogShown()); // the login's exchange failed
			assertEquals(LOST, GameClient.scene.dialogTitle);
			okQuits(h);
		} finally {
			h.stop();
		}
	}

	/** The 4-byte length prefix: least significant byte first, each byte shifted by -128. */
	private static byte[] frame(byte[] payload) {
		// copyOf pads the 4-byte header with zeros up to the frame's full length, and the payload
		// is then copied in after it.
		byte[] f = Arrays.copyOf(new byte[] { (byte) (payload.length ^ 0x80), (byte) (payload.length >> 8 ^ 0x80),
				(byte) (payload.length >> 16 ^ 0x80), (byte) (payload.length >> 24 ^ 0x80) }, 4 + payload.length);
		System.arraycopy(payload, 0, f, 4, payload.length);
		return f;
	}

	@Test
	public void exchangeFramesRequestAndReply() throws Exception {
		MidletHarness h = new MidletHarness("Base.FeastOfWar", null).start();
		try {
			byte[] reply = new byte[500000]; // the largest reply taken
			reply[3] = 7;
			byte[] wireIn = frame(reply);
			assertArrayEquals(new byte[] { (byte) 0xA0, 0x21, (byte) 0x87, (byte) 0x80 }, Arrays.copyOf(wireIn, 4));
			ByteArrayOutputStream wireOut = new ByteArrayOutputStream();
			// exchangeRequest takes the request from outBuffer, so the test's raw streams, buffer
			// and DataOutputStream must all be in place before the call.
			GameClient.rawOutput = wireOut;
			GameClient.rawInput = new ByteArrayInputStream(wireIn);
			GameClient.outBuffer = new ByteArrayOutputStream();
			GameClient.output = new DataOutputStream(GameClient.outBuffer);
			GameClient.output.writeInt(1234567);
			// The 4-byte code plus 296 zero bytes make a 300-byte payload, so the 304 bytes sent
			// are that payload plus the 4-byte header.
			GameClient.output.write(new byte[296]);
			GameClient.exchangeRequest();
			byte[] sent = wireOut.toByteArray();
			assertEquals(304, sent.length);
			assertArrayEquals(new byte[] { (byte) 0xAC, (byte) 0x81, (byte) 0x80, (byte) 0x80, 0, 0x12, (byte) 0xD6, (byte) 0x87 },
					Arrays.copyOf(sent, 8)); // 300, then the request code
			// The header is gone from the input, and all 500000 reply bytes remain readable.
			assertEquals(500000, GameClient.input.available());
			// With reply[3] set to 7, the first big-endian int read is 7.
			assertEquals(7, GameClient.input.readInt());
			assertEquals("the next request starts empty", 0, GameClient.outBuffer.size());
			GameClient.rawInput = new ByteArrayInputStream(frame(new byte[] { 0, 0x1E, (byte) 0x84, (byte) 0x81 })); // for destroyApp's 2000000
		} finally {
			h.stop();
		}
	}

	@Test
	public void replyLengthAboveBoundShowsConnectionError() throws Exception {
		MidletHarness h = startToLoginMenu(new GameServer());
		try {
			// The live streams are kept and put back after the call, so the harness can still stop
			// against the real server.
			InputStream in = GameClient.rawInput;
			OutputStream out = GameClient.rawOutput;
			DataInputStream before = GameClient.input;
			GameClient.rawOutput = new ByteArrayOutputStream();
			// A reply one byte longer than the largest one accepted.
			GameClient.rawInput = new ByteArrayInputStream(frame(new byte[500001]));
			GameClient.writeRequestCode(1451000);
			GameClient.exchangeRequest();
			GameClient.rawInput = in;
			GameClient.rawOutput = out;
			assertTrue(dialogShown());
			assertEquals(LOST, GameClient.scene.dialogTitle);
			assertSame("the last good reply stays", before, GameClient.input);
		} finally {
			h.stop();
		}
	}

	/** A stand-in whose reply to 1000000/4 (the unit skins' table) is written by skins; the other data as usual. */
	static GameServer unitSkinsReply(GameServer.Handler skins) {
		GameServer server = new GameServer();
		GameServer.Handler data = server.handlers.get(1000000);
		server.handle(1000000, (s, code, in, out) -> {
			// mark(4) lets the handler peek at the first int and, if it is not 4, reset the stream
			// so the original data handler reads the request from its start.
			in.mark(4);
			if (in.readInt() != 4) {
				in.reset();
				data.handle(s, code, in, out);
			} else
				skins.handle(s, code, in, out);
		});
		return server;
	}

	@Test
	public void tooLargeCountInATableIsRejected() throws Exception {
		// The table's reply announces 2 elements but carries only one int after the count.
		GameServer server = unitSkinsReply((s, code, in, out) -> { // tile types: 2 announced, room for 1 int
			out.writeInt(1000001);
			out.writeInt(2);
			out.writeInt(0);
		});
		GameClient.groundTypes = null; // as on a fresh start (tests share the JVM)
		MidletHarness h = new MidletHarness("Base.FeastOfWar", server).start();
		try {
			h.command("OK");
			assertTrue(dialogShown());
			// The error text names the rejected count.
			assertTrue(GameClient.scene.dialogTitle.contains("Invalid element count 2"));
			assertEquals("no array allocated", null, GameClient.groundTypes);
		} finally {
			h.stop();
		}
	}
}
