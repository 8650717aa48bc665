/*
 * Asks the player to confirm a payment. On yes, a background thread sends the same text message
 * twice and counts each send that succeeds in times; when both succeed it saves a paid flag chosen
 * by the game's payPoint. Any failure opens a RetryForm that shares this form's counter. No
 * restarts the game.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 *	Confirmation form that sends the payment SMS.
 */
public final class ConfirmForm extends Form implements CommandListener, Runnable
{
	private Command yesCommand;
	private Command noCommand;
	MessageConnection smsConnection;
	crazyShopping app = null;
	/**
	 * RetryForm reads and increments this same counter, so retries send only what is still missing
	 * until it reaches 2.
	 */
	int times = 0;
	public ConfirmForm(crazyShopping app)
	{
		super("");
		this.app = app;
	
		append(app.game.prompt);
		yesCommand = new Command("是", Command.OK, 1);
		noCommand = new Command("否", Command.CANCEL, 1);
		addCommand(yesCommand);
		addCommand(noCommand);
		
		setCommandListener(this);
	}
	
	/**
	 * Clears running on the old game before dropping it, then builds a new GameCanvas on its own
	 * thread; commandAction then shows its alert over this new game.
	 */
	private void restartGame()
	{
		app.game.running = false;
		app.game = null;
		app.gameStarted = true;
		app.game = new GameCanvas(app);
		Thread runGame = new Thread(app.game);
		runGame.start();

	}
	
	public final void run()
	{
		try
		{
			smsConnection = (MessageConnection) Connector
					.open("sms://10000000");
			TextMessage message = (TextMessage) smsConnection
				.newMessage(MessageConnection.TEXT_MESSAGE);
			//申辦
			message.setPayloadText("BILLING_CODE_PLACEHOLDER");
			smsConnection.send(message);
			// Each send is counted as soon as it returns. If the second send throws, times stays
			// at 1 and RetryForm sends just once more.
			times++;
			smsConnection.send(message);
			times++;
			smsConnection.close();
			// The flag is saved only when both sends are counted. payPoint 1 saves FPaid, payPoint
			// 2 saves SPaid, and any other value saves nothing.
			if(app.game.payPoint == 1 &&times==2)
			{
				GameCanvas.saveFlag("FPaid");
			}else if(app.game.payPoint == 2 &&times==2)
			{
				GameCanvas.saveFlag("SPaid");
			}
		}catch (Exception e)
		{
			System.out.println("the exception is:  "+e);
			RetryForm retryForm = new RetryForm(this);
			app.display.setCurrent(retryForm);
			
		}finally {
			// This runs after the close above as well; an exception from closing again is ignored.
			try
			{
				if (smsConnection != null)
				{
					smsConnection.close();
				}
			}catch (Exception ee)
			{
				
			}
		}
	}

	public final void commandAction(Command c, Displayable disp)
	{
		Alert alert;
		if (c == yesCommand)
		{
			alert = new Alert("Sending...", null, null, AlertType.INFO);
			alert.setString("短信发送中 ......");
			alert.setTimeout(5000);
			// The alert stays up for 5000 ms, then the display moves to app.game.
			app.display.setCurrent(alert, app.game);
			// Started after the alert is shown, so a RetryForm from a quick failure comes after it.
			Thread sendThread = new Thread(this);
			sendThread.start();

		}
		else
			if (c == noCommand)
		{
			restartGame();
			alert = new Alert("提示", null, null, AlertType.INFO);
			alert.setString("很抱歉！您选择了放弃，您不能继续游戏！");
			
			alert.setTimeout(4000);
			app.display.setCurrent(alert, app.game);
		}
	}
}
/**
 * The end of the ConfirmForm class.
 *
 */
