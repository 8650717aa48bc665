/*
 * Runs every game screen on one full-screen canvas whose state field picks both the key handling
 * in keyPressed and the drawing in paint. The run thread repaints every 100 ms until running turns
 * false, so key handlers only change fields and the next paint shows them. Screens are entered
 * through enter/show methods that load images through ImageAssets, and unloadScene is called on
 * the way out with the code of the screen being left. Progress lives in mission, owned, styles,
 * dress and weight. Payment marks for two mission tips persist in the RecordStore "flags".
 */
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 遊戲畫面類：標題、主選單、文字、任務提示、都市、商店、家、盛裝與遊戲選單
 */
final class GameCanvas extends Canvas implements Runnable
{
	// 畫面狀況
	static final int TITLE = 0, MENU = 1, TEXT = 2, TIP = 3, CITY = 4, SHOP = 5, HOME = 6, DRESS = 7, GAME_MENU = 8;
	// 離開各畫面時給 unloadScene 的代碼 (依畫面狀況排列)
	static final int[] SCENE_CODES = {1, 7, 0, 0, 2, 5, 3, 4, 0};
	// 都市中小吃街、超市、百貨公司、家的位置
	static final int[][] PLACES = {{8, 30}, {112, 30}, {8, 130}, {112, 130}};
	/**
	 * Each PLACES pair is the top-left corner of a PLACE_W by PLACE_H box, so place 1 covers x 112
	 * to 167 and y 30 to 69. The cursor moves STEP pixels per key.
	 */
	static final int PLACE_W = 56, PLACE_H = 40, STEP = 8;
	// 人物各部份的縱向位置：身體、上半身、下半身、配件、頭、衣服、鞋、飾品
	static final int[] PART_Y = {0, 12, 26, 40, 0, 12, 40, 8};
	/**
	 * These are compared with the raw keyCode, because keyPressed allows for keys that have no
	 * game action.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;	// 左右軟鍵
	
	/**
	 * It is static, so it outlives any one canvas. buy plays a sound only while it is true.
	 */
	static boolean sound = false;	// 聲音狀況，與 mainMenuItems[2] 一致
	
	crazyShopping app = null;	// 應用程式類
	ImageAssets assets = null;	// 遊戲圖片
	boolean running = true;		// 進行狀況
	String prompt = null;		// 付費提示
	/**
	 * tipKey sets this together with prompt before ConfirmForm is shown.
	 */
	int payPoint = 0;			// 付費點 1 或 2
	
	int state = TITLE;		// 現在畫面
	/**
	 * It is only set when the game menu opens from CITY, SHOP, HOME or DRESS. paint draws this
	 * screen under the menu, and SCENE_CODES[backState] unloads it.
	 */
	int backState;			// 遊戲選單下方的畫面
	int menuIndex = 0;		// 主選單選項
	int gameMenuIndex = 0;	// 遊戲選單選項
	String[] lines = null;	// 文字畫面 已換行的文字
	int textBack;			// 文字畫面之後的畫面
	/**
	 * Continue only works while this is true. Completing the last mission clears it.
	 */
	boolean inProgress = false;	// 遊戲進行中
	
	/**
	 * 遊戲進度
	 */
	int mission;		// 任務 0..7
	/**
	 * Indexed like GameConfig.rowTable. Entry m is only set when mission m is completed, so
	 * entries past the last mission stay false.
	 */
	boolean[] owned;	// 擁有的家具
	/**
	 * In paint, each entry picks one of three x/y column pairs in that piece's rowTable row.
	 */
	int[] styles;		// 家具款式 0..2
	int[] dress = new int[4];	// 頭、上半身、下半身、配件
	int weight;			// 體重
	
	/**
	 * Kept across visits and new games, and clamped to the screen in cityKey.
	 */
	int cursorX = 88, cursorY = 100;	// 都市游標
	int shopId;		// 商店 1 小吃街 2 超市 3 百貨公司
	int item;		// 商店中選擇的商品
	/**
	 * While it is -1, the piece and style keys at home do nothing.
	 */
	int piece;		// 家中選擇的家具，-1 為無
	int part;		// 盛裝中選擇的部位
	
	/**
	 * Only the title's images load here; other screens load theirs when they are entered.
	 */
	public GameCanvas(crazyShopping app)
	{
		setFullScreenMode(true);	// 將畫面設定全熒幕
		this.app = app;
		assets = new ImageAssets();
		assets.loadFaceImages();	// 標題圖片
	}
	
	public final void run()
	{
		while(running){
			repaint();	// 畫面變更通知
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
			}
		}
	}
	
	/**
	 * 付費記錄保存在 RecordStore，下次執行仍有效
	 */
	static void saveFlag(String flag)
	{
		// Each call appends a new record, so saving a flag twice leaves two copies, which hasFlag
		// still matches. A failure is printed and dropped, and the flag is then simply not saved.
		try{
			RecordStore store = RecordStore.openRecordStore("flags", true);
			byte[] data = flag.getBytes();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	static boolean hasFlag(String flag)
	{
		boolean saved = false;
		// Scans record ids from 1 up to the next free id and ORs the matches, so any copy counts.
		// The store is created if absent, and a failure gives false.
		try{
			RecordStore store = RecordStore.openRecordStore("flags", true);
			for(int id = 1; id < store.getNextRecordID(); id++){
				saved |= flag.equals(new String(store.getRecord(id)));
			}
			store.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
		return saved;
	}
	
	protected final void keyPressed(int keyCode)
	{
		// The action stays 0 when getGameAction rejects the key, and 0 equals none of UP, DOWN,
		// LEFT, RIGHT or FIRE.
		int action = 0;
		try{
			action = getGameAction(keyCode);
		}catch(IllegalArgumentException e){	// 軟鍵等沒有遊戲動作的鍵
		}
		boolean fire = action == FIRE || keyCode == KEY_NUM5;
		
		switch(state){
		case TITLE:	// 任何鍵：主選單
			// Code 1 is SCENE_CODES[TITLE]. The title images are dropped before the menu's are
			// loaded.
			assets.unloadScene(1);
			showMenu();
			break;
		case MENU:
			menuIndex = step(menuIndex, action, UP, DOWN, GameConfig.mainMenuItems.length);
			if(fire) menuSelect();
			break;
		case TEXT:	// 任何鍵：返回
			// Only the main menu needs its images reloaded. GAME_MENU draws over a scene that is
			// still loaded.
			if(textBack == MENU) showMenu();
			else state = textBack;
			break;
		case TIP:	// 任何鍵：付費檢查，然後都市
			tipKey();
			break;
		case GAME_MENU:
			gameMenuIndex = step(gameMenuIndex, action, UP, DOWN, GameConfig.returnMenuItems.length);
			if(fire) gameMenuSelect();
			else if(keyCode == SOFT_RIGHT) state = backState;
			break;
		default:	// 都市、商店、家、盛裝
			if(keyCode == SOFT_LEFT){
				// Saving the screen lets paint keep drawing it and lets a return go back to it.
				// The menu always opens on its first item.
				backState = state;
				gameMenuIndex = 0;
				state = GAME_MENU;
			}else if(state == CITY){
				cityKey(action, fire);
			}else if(state == SHOP){
				shopKey(keyCode, action, fire);
			}else if(state == HOME){
				homeKey(keyCode, action, fire);
			}else{
				dressKey(keyCode, action);
			}
		}
	}
	
	/**
	 * 選項移動：back 減一，forward 加一，超出範圍時循環
	 */
	private int step(int index, int action, int back, int forward, int count)
	{
		// Adding count before subtracting keeps the result non-negative, because Java's % keeps
		// the sign: index 0 of 7 going back gives (0 + 7 - 1) % 7 = 6. A count of 0 makes % throw
		// ArithmeticException.
		if(action == back) return (index + count - 1) % count;
		if(action == forward) return (index + 1) % count;
		return index;
	}
	
	private void showMenu()
	{
		assets.loadMainImages();
		state = MENU;
	}
	
	private void showText(String text, int back)
	{
		lines = wrap(text);
		textBack = back;
		state = TEXT;
	}
	
	private void showTip()
	{
		String tip = GameConfig.tipMessages[mission];
		// Every tip must contain '^'; otherwise indexOf gives -1 and substring throws.
		lines = wrap(tip.substring(0, tip.indexOf('^')));	// ^ 不顯示
		state = TIP;
	}
	
	private void menuSelect()
	{
		switch(menuIndex){
		case 0:	// 新遊戲
			mission = 0;
			// owned and styles get one slot per rowTable row.
			owned = new boolean[GameConfig.rowTable.length];
			styles = new int[GameConfig.rowTable.length];
			dress = new int[4];
			weight = 0;
			inProgress = true;
			// Code 7 is SCENE_CODES[MENU].
			assets.unloadScene(7);
			showTip();
			break;
		case 1:	// 繼續遊戲，沒有進行中的遊戲時不動作
			// With no game in progress, the menu stays as it is, index included.
			if(inProgress){
				assets.unloadScene(7);
				enterCity();
			}
			break;
		case 2:	// 聲音
			sound = !sound;
			GameConfig.mainMenuItems[2] = sound ? "声音：开" : "声音：关";
			break;
		case 3:
			showText(GameConfig.introText, MENU);
			break;
		case 4:
			showText(GameConfig.helpText, MENU);
			break;
		case 5:
			showText(GameConfig.aboutText, MENU);
			break;
		case 6:
			app.exitGame();
			break;
		}
	}
	
	private void gameMenuSelect()
	{
		switch(gameMenuIndex){
		case 0:	// 返回遊戲
			state = backState;
			break;
		case 1:	// 返回菜單，遊戲仍在進行中
			// Progress and inProgress are kept, so Continue later resumes in the city whichever
			// screen was left.
			assets.unloadScene(SCENE_CODES[backState]);
			showMenu();
			break;
		case 2:	// 遊戲幫助，之後回到本選單
			showText(GameConfig.helpText, GAME_MENU);
			break;
		case 3:
			app.exitGame();
			break;
		}
	}
	
	/**
	 * 任務 3 與 6 的提示需要付費記錄，沒有時顯示付費確認畫面
	 */
	private void tipKey()
	{
		// Mission 3 needs "FPaid" and mission 6 needs "SPaid". Every other mission goes straight
		// to the city.
		String flag = mission == 3 ? "FPaid" : mission == 6 ? "SPaid" : null;
		if(flag != null && !hasFlag(flag)){
			payPoint = mission == 3 ? 1 : 2;
			// The mission number shown is 1-based, so at mission 3 the prompt names mission 4.
			prompt = "开启任务" + (mission + 1) + GameConfig.payPrompt;
			// state stays TIP while the form shows. A later key on the canvas runs this check
			// again and shows a new form, unless the flag has been saved.
			app.display.setCurrent(new ConfirmForm(app));
		}else{
			enterCity();
		}
	}
	
	private void enterCity()
	{
		assets.loadCityImages();
		state = CITY;
	}
	
	private void cityKey(int action, boolean fire)
	{
		// Each move is clamped to the screen: x 4 going left becomes 0, not -4.
		if(action == LEFT) cursorX = Math.max(0, cursorX - STEP);
		else if(action == RIGHT) cursorX = Math.min(getWidth() - 1, cursorX + STEP);
		else if(action == UP) cursorY = Math.max(0, cursorY - STEP);
		else if(action == DOWN) cursorY = Math.min(getHeight() - 1, cursorY + STEP);
		else if(fire){
			for(int i = 0; i < PLACES.length; i++){
				// The first box that contains the cursor wins. A fire outside every box does
				// nothing, as at the start position (88, 100), which lies between place 0 (x
				// 8..63) and place 1 (x 112..167), above places 2 and 3.
				if(cursorX >= PLACES[i][0] && cursorX < PLACES[i][0] + PLACE_W
						&& cursorY >= PLACES[i][1] && cursorY < PLACES[i][1] + PLACE_H){
					// Code 2 is SCENE_CODES[CITY]. Places 0..2 open shop ids 1..3, and place 3
					// opens home.
					assets.unloadScene(2);
					if(i < 3) enterShop(i + 1);
					else enterHome();
					return;
				}
			}
		}
	}
	
	private int bodyVariant()	// 體型 0..2
	{
		// Weight 0..49 gives 0, 50..99 gives 1, and anything from 100 gives 2; for example, 60 /
		// 50 = 1.
		return Math.min(2, weight / 50);
	}
	
	private void enterShop(int id)
	{
		shopId = id;
		item = 0;
		assets.loadSceneImages(id, dress);
		assets.reloadPlayerDress(dress);
		if(bodyVariant() > 0) assets.reloadPlayerBody(bodyVariant());	// 載入時體型為 0
		state = SHOP;
	}
	
	private void shopKey(int keyCode, int action, boolean fire)
	{
		if(keyCode == SOFT_RIGHT){
			assets.unloadScene(5);
			enterCity();
		}else if(fire){
			buy();
		}else{
			item = step(item, action, LEFT, RIGHT, assets.sceneParts.length);
		}
	}
	
	private void buy()
	{
		if(sound) AlertType.INFO.playSound(app.display);
		if(shopId == 1){	// 小吃街：吃東西增加體重
			int body = bodyVariant();
			// Starting at weight 30, a snack worth 30 gives 60, the variant goes from 0 to 1 and
			// the body is reloaded. A further 30 gives 90, which is still 1, so nothing is
			// reloaded.
			weight += GameConfig.weightValues[item];
			if(bodyVariant() != body) assets.reloadPlayerBody(bodyVariant());
		}else{
			int goods = GameConfig.missionGoods[mission];
			// missionGoods holds an index into categoryNames, or -1, in which case any item from
			// the supermarket or department store completes the mission. Otherwise the chosen
			// item's name must match the category, or the purchase has no effect.
			if(goods == -1 || assets.itemNames[item].equals(GameConfig.categoryNames[goods])) completeMission();
		}
	}
	
	private void completeMission()
	{
		// owned must have at least as many slots as there are missions.
		owned[mission] = true;	// 任務 m 得到家具 m
		styles[mission] = 0;
		assets.unloadScene(5);
		// mission is incremented first, so the tip shown is for the next mission, and a key on it
		// goes through tipKey's pay check.
		if(++mission < GameConfig.missionGoods.length){
			showTip();
		}else{	// 全部完成
			inProgress = false;
			showText(GameConfig.clearText, MENU);
		}
	}
	
	private void enterHome()
	{
		assets.loadHomeImages(dress, owned, styles);
		piece = -1;
		// Scans downward, so the last hit, which is the lowest owned index, is chosen.
		for(int i = owned.length - 1; i >= 0; i--){
			if(owned[i]) piece = i;
		}
		state = HOME;
	}
	
	private void homeKey(int keyCode, int action, boolean fire)
	{
		if(keyCode == SOFT_RIGHT){
			assets.unloadScene(3);
			enterCity();
		}else if(fire){
			assets.unloadScene(3);
			// The home images are dropped before the dress images load. Going back reloads them
			// through enterHome.
			assets.loadDressImages(dress);
			part = 0;
			state = DRESS;
		}else if(piece >= 0 && (action == LEFT || action == RIGHT)){
			// Skips pieces that are not owned. The loop ends because piece itself is owned, so at
			// worst it comes back to it after a full cycle.
			do{
				piece = step(piece, action, LEFT, RIGHT, owned.length);
			}while(!owned[piece]);
		}else if(piece >= 0 && (action == UP || action == DOWN)){
			// DOWN is passed as back, so UP raises the style: 0 up gives 1, and then down twice
			// gives 0 and then 2.
			styles[piece] = step(styles[piece], action, DOWN, UP, 3);
			assets.reloadGroupImage(piece, styles[piece]);
		}
	}
	
	private void dressKey(int keyCode, int action)
	{
		if(keyCode == SOFT_RIGHT){
			assets.unloadScene(4);
			enterHome();
		}else if(action == UP || action == DOWN){
			// The four parts are cycled with up and down, and left and right cycle the chosen part
			// through variants 0..2.
			part = step(part, action, UP, DOWN, dress.length);
		}else if(action == LEFT || action == RIGHT){
			dress[part] = step(dress[part], action, LEFT, RIGHT, 3);
			assets.reloadDressImage(dress, part);
		}
	}
	
	/**
	 * 文字換行，以畫面寬度為準
	 */
	private String[] wrap(String text)
	{
		Font font = Font.getDefaultFont();
		Vector rows = new Vector();
		int start = 0;
		// Greedy: at each i it measures text[start..i] inclusive and breaks before character i
		// once that exceeds the width minus 16, matching paint's left margin of 8. Every row holds
		// at least one character, the rows join back to the exact text, and empty text gives no
		// rows.
		for(int i = 1; i <= text.length(); i++){
			if(i == text.length() || font.substringWidth(text, start, i + 1 - start) > getWidth() - 16){
				rows.addElement(text.substring(start, i));
				start = i;
			}
		}
		String[] result = new String[rows.size()];
		rows.copyInto(result);
		return result;
	}
	
	/**
	 * 圖片載入失敗時為 null，不繪製
	 */
	private void draw(Graphics g, Image image, int x, int y, int anchor)
	{
		if(image != null) g.drawImage(image, x, y, anchor);
	}
	
	private void draw(Graphics g, Image image, int x, int y)
	{
		draw(g, image, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawPlayer(Graphics g, int x, int y, Image[] parts)
	{
		for(int i = 0; i < parts.length; i++){
			// Parts are drawn in array order, so later ones cover earlier ones. PART_Y[i] offsets
			// each part down from y.
			draw(g, parts[i], x, y + PART_Y[i], Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	private Image[] plainPlayer(ImageAssets a)	// 都市與家中的人物
	{
		// This array and dressedPlayer's both follow PART_Y's order of eight parts.
		return new Image[] {a.playerBodyDefault, a.playerTopDefault, a.playerBottomDefault, a.playerExtraDefault,
				a.defaultHead, a.defaultBody, a.defaultFeet, a.defaultAccessories};
	}
	
	private Image[] dressedPlayer(ImageAssets a)	// 商店與盛裝中的人物
	{
		return new Image[] {a.playerBase, a.playerTop, a.playerBottom, a.playerExtras[0],
				a.dressHead, a.dressBody, a.dressFeet, a.dressAccessories[0]};
	}
	
	private void drawItems(Graphics g, String[] items, int selected, int top, int color)	// 選單
	{
		Font font = Font.getDefaultFont();
		for(int i = 0; i < items.length; i++){
			if(i == selected){
				g.setColor(0xFFCC00);
				// An 88-pixel yellow bar is centred behind the selected row; rows are 20 pixels
				// apart.
				g.fillRect(getWidth() / 2 - 44, top + i * 20, 88, font.getHeight());
			}
			g.setColor(i == selected ? 0x000000 : color);
			g.drawString(items[i], getWidth() / 2, top + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	protected final void paint(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		ImageAssets a = assets;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		// Under the game menu, the screen it was opened from is drawn first and then covered by
		// the menu box at the end.
		switch(state == GAME_MENU ? backState : state){
		case TITLE:
			draw(g, a.mainImage, 0, 0);
			draw(g, a.face, w / 2, 40, Graphics.TOP | Graphics.HCENTER);
			break;
		case MENU:
			draw(g, a.backdrop, 0, 0);
			draw(g, a.mainImages[1], 8, 14);
			draw(g, a.mainImages[2], w - 32, 14);
			draw(g, a.mainImages[0], 0, h - 24);
			drawItems(g, GameConfig.mainMenuItems, menuIndex, 40, 0x000000);
			break;
		case TEXT:
		case TIP:
			g.setColor(0xFFF0F5);
			g.fillRect(0, 0, w, h);
			g.setColor(0x000000);
			for(int i = 0; i < lines.length; i++){
				g.drawString(lines[i], 8, 8 + i * Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			break;
		case CITY:
			draw(g, a.mainAlt, 0, 0);
			draw(g, a.cityBase, 0, 96);
			for(int i = 0; i < PLACES.length; i++){
				draw(g, a.cityParts[i], PLACES[i][0], PLACES[i][1]);
			}
			drawPlayer(g, 88, 120, plainPlayer(a));
			draw(g, a.cityOverlay, 0, h - 12);
			draw(g, a.fallbackImage, cursorX - 3, cursorY - 3);	// 游標
			break;
		case SHOP:
			draw(g, a.gameBg, 0, 0);
			draw(g, a.sceneBase, 0, 60);
			for(int i = 0; i < a.sceneParts.length; i++){
				draw(g, a.sceneParts[i], 8 + 34 * i, 68);
			}
			g.setColor(0xFF0000);
			// Items sit 34 pixels apart starting at x 8. The frame starts 2 pixels up and left of
			// the item's slot, so item 1 gives x 40.
			g.drawRect(6 + 34 * item, 66, 27, 27);	// 選擇中的商品
			g.setColor(0x000000);
			g.drawString(a.itemNames[item], w / 2, 100, Graphics.TOP | Graphics.HCENTER);
			for(int i = 0; i < a.pubImages.length; i++){
				draw(g, a.pubImages[i], 8 + 18 * i, 150);	// 道具箱
			}
			drawPlayer(g, 140, 120, dressedPlayer(a));
			draw(g, a.gameOverlay, 0, h - 10);
			break;
		case HOME:
			draw(g, a.homeBack, 0, 0);
			draw(g, a.homeMid, 0, 148);
			draw(g, a.homeBase, 0, 140);
			for(int i = 0; i < owned.length; i++){
				// Each rowTable row holds three x/y pairs starting at column 1: style 0 uses
				// columns 1 and 2, style 1 uses columns 3 and 4, and style 2 uses columns 5 and 6.
				int x = GameConfig.rowTable[i][1 + 2 * styles[i]], y = GameConfig.rowTable[i][2 + 2 * styles[i]];
				Image image = a.groupImages[i];
				if(owned[i] && image != null){
					draw(g, image, x, y);
					if(i == piece){
						g.setColor(0xFF0000);
						// The frame lies 1 pixel outside the image on every side.
						g.drawRect(x - 1, y - 1, image.getWidth() + 1, image.getHeight() + 1);
					}
				}
			}
			draw(g, a.homeLayer, 58, 180);
			drawPlayer(g, 88, 150, plainPlayer(a));
			draw(g, a.homeOverlay, 0, h - 6);
			break;
		case DRESS:
			draw(g, a.homeBack, 0, 0);
			draw(g, a.homeMid, 0, 148);
			draw(g, a.homeTop, 0, 0);
			draw(g, a.homeExtra, 120, 40);
			draw(g, a.homeDeco, 10, 40);
			drawPlayer(g, 88, 80, dressedPlayer(a));
			g.setColor(0x000000);
			g.drawString("< " + GameConfig.partNames[part] + " >", w / 2, h - 24, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		if(state == GAME_MENU){	// 遊戲選單蓋在遊戲上方
			g.setColor(0x333366);
			g.fillRect(w / 2 - 50, 46, 100, 88);
			drawItems(g, GameConfig.returnMenuItems, gameMenuIndex, 52, 0xFFFFFF);
		}
	}
}
