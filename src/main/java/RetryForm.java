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
 *	Form for retrying a failed SMS.
 */
public final class RetryForm extends Form implements CommandListener, Runnable {
    private Command retryCommand;
    private Command backCommand;
    MessageConnection smsConnection;
    crazyShopping app = null;
    ConfirmForm confirmForm = null;

    /**
     *	Build the retry form.
     */
    public RetryForm(ConfirmForm parent) {
        super("");
        confirmForm = parent;

        append("发送短信失败，是否重试?");
        retryCommand = new Command("重试", Command.OK, 1);
        backCommand  = new Command("返回", Command.BACK, 1);
        addCommand(retryCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    /**
     *    Send the SMS in the background until two have been sent in total.
     */
    public final void run() {
        try {
            smsConnection = (MessageConnection)Connector.open("sms://10000000");
            TextMessage message = (TextMessage)smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);

            message.setPayloadText("BILLING_CODE_PLACEHOLDER");   // 付費點
            // Each send is guarded by the shared counter, so sends across ConfirmForm and its
            // retries stop at two. Example: ConfirmForm sent one and then failed, so times is 1,
            // and this run sends once more to reach 2.
            if (confirmForm.times < 2) {
                smsConnection.send(message);
                confirmForm.times++;
                System.out.println("the times33333 is: "+confirmForm.times);
            }
            if (confirmForm.times < 2) {
                smsConnection.send(message);
                confirmForm.times++;
                System.out.println("the times44444 is: "+confirmForm.times);
            }
            smsConnection.close();



            // Same rule as ConfirmForm: a flag is saved only once times has reached 2.
            if (confirmForm.app.game.payPoint == 1 && confirmForm.times==2) {
                GameCanvas.saveFlag("FPaid");
            } else if(confirmForm.app.game.payPoint == 2 && confirmForm.times == 2) {
                GameCanvas.saveFlag("SPaid");
            }
        } catch (Exception e) {
            try {
                if (smsConnection != null) {
                    smsConnection.close();
                }
            } catch (Exception ee) {
            }
            System.out.println("22222222222222");
            // Another failure shows a fresh RetryForm on the same ConfirmForm, so the count
            // carries over.
            RetryForm retryForm = new RetryForm(confirmForm);
            confirmForm.app.display.setCurrent(retryForm);
        } finally {
            try {
                if (smsConnection != null) {
                    smsConnection.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     *	Handle commands fired by RetryForm.
     */
    public final void commandAction(Command c, Displayable disp) {
        Alert alert;

        // If the user elects to retry, run the SMS-sending callback.
        if (c == retryCommand) {
            // The retry sends off the UI thread, and the alert shows for 5 s before the game
            // returns.
            // Make a small dialog to inform user that the SMS is being sent.
            alert = new Alert("Sending...", null, null, AlertType.INFO);
            alert.setString("短信发送中 ......");
            alert.setTimeout(5000);
            confirmForm.app.display.setCurrent(alert, confirmForm.app.game);
            // Started after the alert is shown, so a RetryForm from a quick failure comes after it.
            Thread sendThread = new Thread(this);
            sendThread.start();
        } else if (c == backCommand) {
            // If the user elects to go back, return to the ConfirmForm.
            confirmForm.app.display.setCurrent(confirmForm);
        }
    }
}
