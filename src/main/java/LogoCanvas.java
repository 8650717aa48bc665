/*
 * Shows the splash images on a full-screen canvas and then starts the game. The work runs on its
 * own thread, which polls every 500 ms and moves to the next stage only once the deadline nextStep
 * has passed. Stage 2 shows the splash image for 2000 ms, stage 3 draws a wait message into a
 * blank 176x208 image, and stage -1 ends the loop. After the loop the images are released and
 * app.startNewGame hands over to the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LogoCanvas extends Canvas implements Runnable
{
	crazyShopping app = null;	// 應用程式類
	
	int stage;			// 現在狀況
	int screenMode = 0;	// 畫面模式
	
	Image logoImage = null;		// 商標影像
	Image bgImage = null;		// 背景影像
	
	BinLoader loader = null;	// 檔案讀入
	
	boolean running = true;		// 進行狀況
	
	public LogoCanvas(crazyShopping app)
	{
		setFullScreenMode(true);	// 將畫面設定全熒幕
		stage = 2;		// 初始化變數
		this.app = app;
		loader = new BinLoader();	// 建立BinLoader
		Thread thread = new Thread(this);	// 建立執行緒
		thread.start();
	}
	
	protected final void paint(Graphics g){	// 畫面繪製
		// Mode 1 paints a dark panel where the logo is drawn and a white strip below it; mode 0
		// whitens the whole 256x320 area.
		if(screenMode == 1){
			g.setColor((0x22<<16) + (0x22<<8) + 0x22);
			g.fillRect(22, 10, 176, 208);
			g.setColor((255<<16) + (255<<8) + 255);
			g.fillRect(22, 220, 186, 120);
		}else{
			g.setColor((255<<16) + (255<<8) + 255);
			g.fillRect(0, 0, 256, 320);
		}
		
		if(bgImage != null)	g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);	// 背景圖案
		if(logoImage != null)	g.drawImage(logoImage, 22, 10, Graphics.TOP | Graphics.LEFT);	// 繪製商標圖
	}
	
	public final void run(){
		
		long nextStep = 0;
		while(running){
			try{
				
				// 讀入背景圖案
				bgImage = loader.load("bg.bin", 0);	// 讀入圖案
				if(nextStep < System.currentTimeMillis()){
					if(stage == 1){	//讀入發行商標
						logoImage = null;	// 記憶體清理
						System.gc();
						logoImage = Image.createImage("/logo-published.png");// 圖片讀入
						screenMode = 1;	// 顯示模式
						stage = 2;	// 狀況移到下個階段
						nextStep = System.currentTimeMillis() + 2000; // 計時
					}else if(stage == 2){	// 啟動畫面
						logoImage = null;	// 記憶體清理
						System.gc();
						logoImage = Image.createImage("/splash.png");	// 圖片讀入
						screenMode = 0;		// 顯示模式
						
						stage = 3;
						nextStep = System.currentTimeMillis() + 2000;
					}else if(stage == 3){
						logoImage = null;
						System.gc();
						logoImage = Image.createImage(176, 208);
						logoImage.getGraphics().drawString("请等待...", 176/2, 160, Graphics.TOP | Graphics.HCENTER);
						
						
						stage = -1;
						// With a 10 ms deadline, the next pass 500 ms later ends the loop, so the
						// wait message shows for about half a second.
						nextStep = System.currentTimeMillis() + 10;
					}else if(stage == -1){	// 結束商標顯示
						running = false;
					}
				}
				repaint();	// 畫面變更通知
				Thread.sleep(500);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		logoImage = null;
		bgImage = null;
		System.gc();
		app.startNewGame();
		System.out.println("logo end");
	}
}
