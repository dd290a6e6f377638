package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

import gameserver.GameServer;

/**
 * Runs a MIDlet headless in MicroEmulator (in-memory record store, the test's own class loader, so
 * tests can read the game's statics directly) against the game-server stand-in started in-process,
 * with game.host=localhost. Use one harness per test JVM: the game keeps its state in statics.
 */
public final class MidletHarness {

	/** Key codes of MicroEmulator's default device. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	public final GameServer server;
	public final String midletClass;
	/** URLs the MIDlet asked the platform to open. */
	public final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
	/** The MIDlet's record store, in memory; give a later harness the same one to start the game again on the same phone. */
	public RecordStoreManager records = new MemoryRecordStoreManager();
	private MIDlet midlet;
	/** Shared: MicroEmulator's device keeps the first context it was given. */
	private static final DisplayComponent screen = new NoUiDisplayComponent();

	/** The game, Base.FeastOfWar, against a stand-in on the default ports. */
	public MidletHarness() {
		this("Base.FeastOfWar", new GameServer());
	}

	/** server may be null to run with no server (or one started elsewhere). */
	public MidletHarness(String midletClass, GameServer server) {
		this.midletClass = midletClass;
		this.server = server;
		if (server != null)
			server.quiet = true;
	}

	/** Starts the server, then the MIDlet; returns once the MIDlet shows its first Displayable. */
	public MidletHarness start() throws Exception {
		if (server != null)
			server.start();
		System.setProperty("game.host", "localhost");
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		Common emulator = new Common(new EmulatorContext() {
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);

			public DisplayComponent getDisplayComponent() {
				return screen;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		});
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", midletClass)),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.setRecordStoreManager(records);
		emulator.initMIDlet(true);
		if (!waitFor(() -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m != null && m.getClass().getName().equals(midletClass) && access(m).getCurrent() != null;
		}, 10000))
			throw new IllegalStateException("MIDlet " + midletClass + " did not start");
		midlet = MIDletBridge.getCurrentMIDlet();
		return this;
	}

	/**
	 * Ends the MIDlet (if it still runs: destroyApp(true), as the platform does) and, as a platform
	 * ends a MIDlet's threads with it, the game loop; then the server.
	 */
	public void stop() {
		try {
			if (running())
				MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(midlet));
			Thread loop = GameClient.gameCanvas == null ? null : GameClient.gameCanvas.thread;
			if (loop != null) {
				GameClient.gameCanvas.stop();
				loop.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (server != null)
				server.stop();
		}
	}

	public MIDlet midlet() {
		return midlet;
	}

	/** False once the MIDlet has ended (MicroEmulator then shows its launcher). */
	public boolean running() {
		return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
	}

	private static DisplayAccess access(MIDlet m) {
		return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
	}

	public Displayable current() {
		return access(midlet).getCurrent();
	}

	/** Polls the condition every 20 ms until it holds or timeoutMs passes; returns whether it held. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Waits for the game loop to begin a pass after this call, so that what it was doing, such as
	 * building the menu it opened, is done.
	 */
	public static void settled() throws InterruptedException {
		long now = System.currentTimeMillis();
		if (!waitFor(() -> GameUtil.lastTick > now, 5000))
			throw new AssertionError("the game loop does not run");
	}

	/** The condition, false while it throws (e.g. on state the game has not built yet). */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Presses and releases a key (a key code above, or a digit's char code), giving the game loop time to see both. */
	public void press(int keyCode) throws InterruptedException {
		hold(keyCode, 100);
	}

	public void hold(int keyCode, long ms) throws InterruptedException {
		access(midlet).keyPressed(keyCode);
		Thread.sleep(ms);
		if (running()) // a key may end the MIDlet
			access(midlet).keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Labels of the current Displayable's commands. */
	public List<String> commands() {
		List<String> labels = new ArrayList<String>();
		for (Object c : commandList(current()))
			labels.add(((Command) c).getLabel());
		return labels;
	}

	/** Fires the command with this label on the current Displayable, as its soft key would. */
	public void command(String label) {
		Displayable d = current();
		for (Object c : commandList(d))
			if (((Command) c).getLabel().equals(label)) {
				access(midlet).commandAction((Command) c, d);
				return;
			}
		throw new IllegalArgumentException("no command " + label + " on " + d + ", only " + commands());
	}

	private static Vector<?> commandList(Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector<?>) m.invoke(d);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Types text into the current Form's text field with this label, as the phone's editor would. */
	public void type(String label, String text) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++)
			if (label.equals(f.get(i).getLabel()) && f.get(i) instanceof TextField) {
				((TextField) f.get(i)).setString(text);
				return;
			}
		throw new IllegalArgumentException("no text field " + label + " on " + text());
	}

	/** Title and text of the current Form, Alert or TextBox ("" for a Canvas). */
	public String text() {
		Displayable d = current();
		StringBuilder s = new StringBuilder(d.getTitle() == null ? "" : d.getTitle());
		if (d instanceof Form)
			for (int i = 0; i < ((Form) d).size(); i++) {
				Item item = ((Form) d).get(i);
				s.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
				if (item instanceof StringItem)
					s.append(((StringItem) item).getText());
			}
		else if (d instanceof Alert)
			s.append('\n').append(((Alert) d).getString());
		else if (d instanceof TextBox)
			s.append('\n').append(((TextBox) d).getString());
		return s.toString();
	}

	/** What the screen shows now (repainted first). */
	public BufferedImage screenshot() {
		access(midlet).repaint();
		access(midlet).serviceRepaints();
		java.awt.Image img = ((J2SEMutableImage) screen.getDisplayImage()).getImage();
		BufferedImage copy = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(img, 0, 0, null);
		return copy;
	}
}
