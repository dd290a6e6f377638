package gameserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's chat (1421000), not the real server's: one chat log shared by all players for the
 * server's life. A request is UTF text; a logged-in player's non-blank text joins the log as
 * "name: text". The reply is 1421001, a count and the log's lines this player has not been sent yet
 * (the last 20 at most, as the client keeps no more), its own new line among them; blank text only
 * fetches. Without a logged-in account the reply is a failure.
 */
final class ChatHandlers {

	/** The most lines one reply sends: the client's chat window. */
	static final int WINDOW = 20;

	private ChatHandlers() {
	}

	static void install(GameServer server) {
		final List<String> log = new ArrayList<String>();
		server.handle(1421000, (s, code, in, out) -> {
			String text = in.readUTF().trim();
			GameServer.Account a = s.account;
			if (a == null)
				return;
			synchronized (log) {
				if (!text.isEmpty())
					log.add(a.name + ": " + text);
				int from = Math.max(a.chatSeen, log.size() - WINDOW);
				out.writeInt(code + 1);
				out.writeInt(log.size() - from);
				for (String line : log.subList(from, log.size()))
					out.writeUTF(line);
				a.chatSeen = log.size();
			}
		});
	}
}
