/*
 * Bootstraps the game as a MIDlet: the constructor hands the display and the MIDlet to GameClient,
 * and startApp records platform properties, then on the first start shows a notice form whose
 * commands decide whether the canvas opens. Accepting sets GameClient.offline, so later startApp
 * calls, such as a resume after pauseApp, skip the form and only clear the canvas's stopped flag.
 * quit sets loaded, stops the canvas, closes the streams and connection, then runs destroyApp and
 * notifyDestroyed.
 */
package Base;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.GameClient;

public class FeastOfWar extends MIDlet {
    /**
     * Each of these stays null when the device does not report the matching property.
     */
    public static String platform;
    public static String profiles;
    public static String configuration;

    public FeastOfWar() {
        GameClient.display = Display.getDisplay(this);
        GameClient.game = this;
    }

    public void startApp() {
        // An exception here leaves the remaining properties unset but does not stop startup.
        try {
            if(System.getProperty("microedition.platform") != null)
                platform = System.getProperty("microedition.platform");
            if(System.getProperty("microedition.profiles") != null)
                profiles = System.getProperty("microedition.profiles");
            if(System.getProperty("microedition.configuration") != null)
                configuration = System.getProperty("microedition.configuration");
        } catch(Exception exception) {
        }
        if(!GameClient.offline) {
        	// The listener is never stored; its instance initializer builds the form, registers
        	// itself and makes the form current, so creating it is enough.
        	new CommandListener() {
        		public Command exitCommand = new Command("Exit", Command.EXIT, 1);
            	public Command okCommand = new Command("OK", Command.OK, 1);
            	public Command noCommand = new Command("Нет", Command.ITEM, 1);
            	public Command yesCommand = new Command("Да", Command.BACK, 1);
            	public StringItem messageText = new StringItem("Внимание!\n",
                        "Начав игру, вы автоматически подтверждаете своё согласие с пользовательским соглашением игры и её правилами. Ознакомиться с пользовательским соглашением и правилами можно по адресу http://www.game.example/rules.html\nДля игры необходимо, чтобы на телефоне была подключена и настроена услуга GPRS.\nПлатные смс-услуги доступны для следующих операторов:\nМТС, БиЛайн, МегаФон, Ростовская Сотовая Связь(Теле2), КонтентУрал (U-tel), Нижегородская Сотовая Связь, СМАРТС-Самара, Волгоград-GSM, Астрахань-GSM, Байкалвестком, ЗАО \"РТКОМ\", ООО \"Телесед ЛТД\", Саратов-Мобайл.");
            	public Form messageForm;
            	
            	{
                    messageForm = new Form("Сообщение");
                    messageForm.append(messageText);
                    messageForm.addCommand(exitCommand);
                    messageForm.addCommand(okCommand);
                    messageForm.setCommandListener(this);
                    GameClient.display.setCurrent(messageForm);
            	}
            	
				public final void commandAction(Command command, Displayable displayable) {
					if(command == exitCommand) {
						GameClient.game.notifyDestroyed();
						return;
					}
					
					// OK marks the notice as seen before initCanvas; a false result swaps Exit and
					// OK for Yes and No and waits for a second choice.
					if(command == okCommand) {
						GameClient.offline = true;
						if(!GameClient.initCanvas()) {
							messageText.setText("Игра пытается установить разрешение выше опредленного. Установить более высокое разрешение?");
							messageForm.removeCommand(exitCommand);
							messageForm.removeCommand(okCommand);
							messageForm.addCommand(yesCommand);
							messageForm.addCommand(noCommand);
							return;
						}
					} else if(command != yesCommand) {
						if(command != noCommand)
							return;
						GameClient.screenWidth = GameClient.canvasWidth;
						GameClient.screenHeight = GameClient.canvasHeight;
						GameClient.screenRect.width = GameClient.screenWidth;
						GameClient.screenRect.height = GameClient.screenHeight;
					}
					// Every accepted path ends here, starting the intro at step 0 and giving the
					// display to the canvas.
					GameClient.introScreen.begin(0);
					GameClient.gameCanvas.show(GameClient.display);
					return;
				}
        	};
        	 // On the first start this return skips clearing stopped.
        	 return;
        }
        GameClient.gameCanvas.stopped = false;
    }

    public void pauseApp() {
        GameClient.gameCanvas.stopped = true;
    }

    public void destroyApp(boolean unconditional) {
        GameClient.offline = false;
        // quit sets loaded before calling this, so leaving through quit skips the final request.
        if(!GameClient.loaded) {
            GameClient.writeRequestCode(2000000);
            GameClient.exchangeRequest();
        }
    }

    public void quit() {
        GameClient.loaded = true;
        GameClient.gameCanvas.stop();
        // Close failures are ignored so destroyApp and notifyDestroyed still run.
        try {
            GameClient.input.close();
            GameClient.output.close();
            GameClient.connection.close();
        } catch(Exception exception) {
        }
        destroyApp(false);
        notifyDestroyed();
    }
}
