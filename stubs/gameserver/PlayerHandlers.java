package gameserver;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stand-in's answers to the player menus (player, skills, army, shop, settings); part of the
 * game-server stand-in, not the real server. Each request changes the state the logged-in player's
 * {@link GameServer.Account} keeps, by the rules below, and where the client reads map data the
 * reply is code+1 and the player as the world load sends it ({@link GameServer#player}, the
 * GameMap.load blob); one the rules refuse, or one with no one logged in, gets code+2 and changes
 * nothing (the client then keeps its map). The text about oneself and messages to the
 * administration are kept and answered code+1 (the client does not check the reply). The shop's
 * prices and goods are those the game data (1000000/3, GameServer.settings) tells the client. The
 * SMS report (1454000) is never paid.
 */
final class PlayerHandlers {

	/** 1455000: shakeAmount crystals buy marginY prisoners; 1456000: rowCount crystals buy buttonHeight gold; 1457000: marginX crystals reset the skills. */
	static final int PRISONERS_PRICE = 5, PRISONERS_BOUGHT = 30, GOLD_PRICE = 5, GOLD_BOUGHT = 15, RESET_PRICE = 30;
	/** A skill has MAX_SKILL_LEVEL + 1 values in the pool (1000000/1), from 3 * its index. */
	static final int MAX_SKILL_LEVEL = 3;
	/** The troops an army may have (GameMap.maxArmySize, as GameServer.player sends it). */
	static final int MAX_TROOPS = 8;
	/** A character's attack, which the client shows as the hunger eating him takes off (in percent). */
	static final int COMMANDER_MEAT = 5;

	/** A change to the player's state; false refuses the request. */
	private interface Change {
		boolean apply(GameServer.Account a);
	}

	static void install(final GameServer server) {
		server.handle(1452000, (s, code, in, out) -> { // the text about oneself
			String text = in.readUTF();
			if (s.account != null)
				s.account.status = text;
			out.writeInt(code + 1);
		});
		server.handle(1459000, (s, code, in, out) -> { // a message to the administration
			String text = in.readUTF();
			if (s.account != null)
				s.account.letters.add(text);
			out.writeInt(code + 1);
		});
		server.handle(1402000, (s, code, in, out) -> { // learn a skill: one point, and the level the skill asks (1 + its index, GameServer.skills)
			int id = in.readInt();
			map(s, code, out, a -> {
				if (id < 0 || id >= a.skillLevels.length || a.skillPoints <= 0 || a.level < 1 + id
						|| a.skillLevels[id] >= MAX_SKILL_LEVEL)
					return false;
				a.skillLevels[id]++;
				a.skillPoints--;
				return true;
			});
		});
		server.handle(1401000, (s, code, in, out) -> { // eat prisoners
			int amount = in.readInt();
			map(s, code, out, a -> {
				if (amount <= 0 || amount > a.prisoners)
					return false;
				a.prisoners -= amount;
				eat(a, amount);
				return true;
			});
		});
		server.handle(1403000, (s, code, in, out) -> { // a new troop of a unit type, from prisoners
			int type = in.readInt(), amount = in.readInt();
			map(s, code, out, a -> {
				if (type < 0 || type >= GameServer.UNIT_TYPES.length || a.troops.length >= MAX_TROOPS || amount <= 0
						|| amount > a.prisoners || amount > a.inventory[8 + type])
					return false;
				int[][] troops = new int[a.troops.length + 1][];
				System.arraycopy(a.troops, 0, troops, 0, a.troops.length);
				troops[a.troops.length] = new int[] { type, amount, a.look < 0 || a.look >= GameServer.SPELL_TYPES ? 0 : a.look };
				a.troops = troops;
				a.prisoners -= amount;
				return true;
			});
		});
		server.handle(1404000, (s, code, in, out) -> { // refill a troop with prisoners, up to its type's size
			int slot = in.readInt(), amount = in.readInt();
			map(s, code, out, a -> {
				if (slot < 0 || slot >= a.troops.length || amount <= 0 || amount > a.prisoners
						|| a.troops[slot][1] + amount > a.inventory[8 + a.troops[slot][0]])
					return false;
				a.troops[slot][1] += amount;
				a.prisoners -= amount;
				return true;
			});
		});
		server.handle(1405000, (s, code, in, out) -> { // eat soldiers of a troop; an emptied troop is gone
			int slot = in.readInt(), amount = in.readInt();
			map(s, code, out, a -> {
				if (slot < 0 || slot >= a.troops.length || amount <= 0 || amount > a.troops[slot][1])
					return false;
				a.troops[slot][1] -= amount;
				eat(a, amount);
				if (a.troops[slot][1] == 0) {
					int[][] troops = new int[a.troops.length - 1][];
					System.arraycopy(a.troops, 0, troops, 0, slot);
					System.arraycopy(a.troops, slot + 1, troops, slot, troops.length - slot);
					a.troops = troops;
				}
				return true;
			});
		});
		server.handle(1406000, (s, code, in, out) -> { // eat a character
			int index = in.readInt();
			map(s, code, out, a -> {
				if (index < 0 || index >= a.characters.size())
					return false;
				a.characters.remove(index);
				eat(a, COMMANDER_MEAT);
				return true;
			});
		});
		server.handle(1409000, (s, code, in, out) -> { // rename a character
			int index = in.readInt();
			String name = in.readUTF();
			map(s, code, out, a -> {
				if (index < 0 || index >= a.characters.size() || name.isEmpty() || name.length() > 20)
					return false;
				a.characters.set(index, name);
				return true;
			});
		});
		server.handle(1455000, (s, code, in, out) -> map(s, code, out, a -> {
			if (a.crystals < PRISONERS_PRICE)
				return false;
			a.crystals -= PRISONERS_PRICE;
			a.prisoners += PRISONERS_BOUGHT;
			return true;
		}));
		server.handle(1456000, (s, code, in, out) -> map(s, code, out, a -> {
			if (a.crystals < GOLD_PRICE)
				return false;
			a.crystals -= GOLD_PRICE;
			a.gold += GOLD_BOUGHT;
			return true;
		}));
		server.handle(1457000, (s, code, in, out) -> map(s, code, out, a -> { // the skill points back to spend again
			if (a.crystals < RESET_PRICE)
				return false;
			a.crystals -= RESET_PRICE;
			for (int i = 0; i < a.skillLevels.length; i++) {
				a.skillPoints += a.skillLevels[i];
				a.skillLevels[i] = 0;
			}
			return true;
		}));
		server.handle(1454000, (s, code, in, out) -> { // the phone says it sent the SMS: no payment reaches a stand-in, so no crystals
			out.writeInt(code + 1);
			out.writeInt(0); // no splash picture
		});
		server.handle(1408000, (s, code, in, out) -> { // start anew: the player begins again from the start, logged out
			GameServer.Account a = s.account;
			if (a == null) {
				out.writeInt(code + 2);
				return;
			}
			GameServer.Account fresh = new GameServer.Account(a.name, a.password, a.look, a.avatar);
			fresh.banned = a.banned;
			s.logOut();
			server.accounts.replace(a.name, a, fresh);
			out.writeInt(code + 1);
		});
	}

	/** GameMap.unitOffsets: where each skill's values, at its level and the next, start in the pool. */
	static int[] skillOffsets(GameServer.Account a) {
		int[] offsets = new int[a.skillLevels.length];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = 3 * i + a.skillLevels[i];
		return offsets;
	}

	/** Eating takes 1000 off the hunger for each prisoner or soldier, the same as the client shows. */
	private static void eat(GameServer.Account a, int food) {
		a.hunger = Math.max(0, a.hunger - 1000 * food);
	}

	/** Applies the change to the logged-in player's account: code+1 and the player, or code+2. */
	private static void map(GameServer.Session s, int code, DataOutputStream out, Change change) throws IOException {
		GameServer.Account a = s.account;
		if (a == null) {
			out.writeInt(code + 2);
			return;
		}
		synchronized (a) {
			if (!change.apply(a)) {
				out.writeInt(code + 2);
				return;
			}
			out.writeInt(code + 1);
			GameServer.player(a, out);
		}
	}
}
