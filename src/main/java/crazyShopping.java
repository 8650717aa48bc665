/*
 * Entry point of the app. It holds the shared Display and current game; its constructor creates
 * the logo canvas, whose thread later calls startNewGame to build the GameCanvas, run it on its
 * own thread and show it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class crazyShopping extends MIDlet {
	Display display = null;		// 顯示用的物件
	GameCanvas game = null;		// 遊戲畫面
	LogoCanvas logo = null;			// 商標顯示畫面
	boolean gameStarted = false;	// 遊戲狀況開始:true 中止:false
	
	public crazyShopping(){
		display = Display.getDisplay(this);	//初始化商標畫面
		logo = new LogoCanvas(this);
	}
	
	protected void startApp() throws MIDletStateChangeException{	//由 pause 再開始的動作
		// gameStarted stays true once a game exists, so a later startApp does not switch the
		// display back to the logo.
		if(!gameStarted){
			if(logo == null){	// 當無游戲商標畫面
				logo = new LogoCanvas(this);	// 則建立游戲商標畫面
			}
			display.setCurrent(logo);	// 顯示為游戲商標畫面
		}
	}
	protected void pauseApp(){
// 中止動作
	}
	protected void destroyApp(boolean normal) throws MIDletStateChangeException{	// 刪除畫面的動作
		System.gc();	// 清理記憶體
	}
	public final void startNewGame(){	// 開始新遊戲
		System.out.println("MSG:  新遊戲");
		
		gameStarted = true;
		game = new GameCanvas(this);
		Thread thread = new Thread(game);
		thread.start();
		display.setCurrent(game);
	}
	
	public final void exitGame(){	// 退出遊戲
		try{
			System.out.println("MSG:退出遊戲");
			destroyApp(true);
			notifyDestroyed();
		}catch(MIDletStateChangeException e){
			e.printStackTrace();
			
		}
	}
}
