/*
 * Wraps server calls that share one protocol: write a request code and its fields to
 * GameClient.output, call exchangeRequest, then read an int result code into lastResult. Each call
 * accepts two specific result codes and treats anything else as failure. login and register also
 * start the progress bar and always reset the loading screen before returning.
 */
package unnamed;

public final class ServerApi {

    /**
     * Returns true for result 1300011 and false for 1300012, for any other code and when an
     * exception is thrown.
     */
    public static boolean startAttack() {
        boolean value = true;

        try {
            GameClient.writeRequestCode(1300010);
            GameClient.exchangeRequest();
            lastResult = GameClient.input.readInt();
            if (lastResult != 1300011 && lastResult != 1300012) {
                return false;
            }

            if (lastResult == 1300011) {
                value = true;
            } else if (lastResult == 1300012) {
                value = false;
            }
        } catch (Exception e) {
            value = false;
        }

        return value;
    }

    /**
     * Sends the target string and coordinates. The result codes map to true or false the same way
     * as in startAttack.
     */
    public static boolean sendTarget(String target, int x, int y) {
        boolean value = true;

        try {
            GameClient.writeRequestCode(1300000);
            GameClient.output.writeUTF(target);
            GameClient.output.writeInt(x);
            GameClient.output.writeInt(y);
            GameClient.exchangeRequest();
            lastResult = GameClient.input.readInt();
            if (lastResult != 1300001 && lastResult != 1300002) {
                return false;
            }

            if (lastResult == 1300001) {
                value = true;
            } else if (lastResult == 1300002) {
                value = false;
            }
        } catch (Exception e) {
            value = false;
        }

        return value;
    }

    /**
     * Returns 1 for result 1100001. For 1100002 it returns a second int that the server sends. Any
     * other code gives 0.
     */
    public static int login() {
        int value = 0;

        try {
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.writeRequestCode(1100000);
            GameClient.output.writeUTF(GameClient.playerName);
            GameClient.output.writeUTF(GameClient.password);
            GameClient.output.writeUTF(GameClient.describeDevice());
            GameClient.output.writeBoolean(false);
            GameClient.output.writeUTF("b3x3idb50");
            GameClient.output.writeBoolean(true);
            GameClient.exchangeRequest();
            lastResult = GameClient.input.readInt();
            if (lastResult != 1100001 && lastResult != 1100002) {
                LoadingScreen.resetLoading();
                return 0;
            }

            if (lastResult == 1100001) {
                value = 1;
            } else if (lastResult == 1100002) {
                value = GameClient.input.readInt();
            }
        } catch (Exception e) {
        }

        LoadingScreen.resetLoading();
        return value;
    }

    /**
     * On result 1100012 the server sends back a name, which replaces GameClient.playerName, and
     * the call returns false.
     */
    public static boolean register() {
        boolean value = true;

        try {
            GameClient.progressBar.start(false, true);
            GameClient.progressBar.setProgress(10);
            GameClient.writeRequestCode(1100010);
            GameClient.output.writeUTF(GameClient.playerName);
            GameClient.output.writeUTF(GameClient.password);
            GameClient.output.writeInt(GameClient.look);
            GameClient.output.writeInt(GameClient.avatar);
            GameClient.output.writeUTF(GameClient.describeDevice());
            GameClient.output.writeBoolean(false);
            GameClient.output.writeUTF("b3x3idb50");
            GameClient.output.writeBoolean(true);
            GameClient.exchangeRequest();
            lastResult = GameClient.input.readInt();
            if (lastResult != 1100011 && lastResult != 1100012) {
                LoadingScreen.resetLoading();
                return false;
            }

            if (lastResult == 1100011) {
                value = true;
            } else if (lastResult == 1100012) {
                GameClient.playerName = GameClient.input.readUTF();
                value = false;
            }
        } catch (Exception e) {
        }

        LoadingScreen.resetLoading();
        return value;
    }

    /**
     * Holds the last result code read by any call, so callers can tell the reasons for failure
     * apart.
     */
    public static int lastResult;
}
