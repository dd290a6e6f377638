/*
 * Builds a chat form with a message field, a chat text item and back and send commands, and
 * handles those commands itself. show empties the field, freezes the game canvas and puts the form
 * on screen. Send blocks inside the listener while it waits for the server and passes the text to
 * GameClient.fetchMessages. Back returns to the canvas and unfreezes it. The sending flag stops a
 * second command from acting while one is in progress.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MessageForm implements CommandListener {

    /**
     * The TextField takes at most 200 chars.
     */
    public Command backCommand = new Command("В меню", Command.EXIT, 1);
    public Command sendCommand = new Command("Отправить", Command.OK, 1);
    public Form chatForm = new Form("Сообщение");
    public TextField messageField = new TextField("Введи сообщение", "", 200, TextField.ANY);
    public StringItem chatItem = new StringItem("Чат", "");
    public boolean sending = false;

    public MessageForm() {
        chatForm.append(messageField);
        chatForm.append(chatItem);
        chatForm.addCommand(backCommand);
        chatForm.addCommand(sendCommand);
        chatForm.setCommandListener(this);
    }

    public final void show() {
        messageField.setString("");
        GameClient.gameCanvas.frozen = true;
        GameClient.display.setCurrent(chatForm);
        // Clearing the flag here re-enables both commands after a back command left it set.
        sending = false;
    }

    private static void closeChat() {
        // Locking the canvas makes the screen switch and the frozen reset one step for other
        // code that locks it.
        synchronized (GameClient.gameCanvas) {
            GameClient.display.setCurrent(GameClient.gameCanvas);
            GameClient.gameCanvas.frozen = false;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.sendCommand && !this.sending) {
            this.sending = true;
            String message = this.messageField.getString();
            // This placeholder stays only until the blocking calls below return and the field is
            // emptied again.
            this.messageField.setString("Отправляю...");
            // Suspended while the message is being sent
            MessageBox.updatesEnabled = false;
            GameClient.waitForServer();
            GameClient.fetchMessages(message);
            MessageBox.updatesEnabled = true;
            this.messageField.setString("");
            this.sending = false;
        }

        if (command == this.backCommand && !this.sending) {
            // The flag is left true, so commands arriving after the form closes do nothing until
            // show runs.
            this.sending = true;
            closeChat();
        }
    }
}
