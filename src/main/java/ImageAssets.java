/*
 * Loads and releases the game's images, one group per screen. Most images come from packed .bin
 * files through loader.load(file, offset); the rest come from PNG resources whose paths are built
 * from dress indices. Each load method fills its own fields and each unloadScene case nulls a
 * group, then requests garbage collection. This lets the screens share little memory, so a field
 * is null whenever its group has not been loaded. Load failures are printed and leave the
 * remaining fields of that call unset.
 */
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

/**
 * 遊戲圖片資源載入和管理類
 */
final class ImageAssets
{
	/**
	 * Only loadDressImages sets this to true. While it is true, the city and home loaders skip the
	 * four default* dress images.
	 */
	boolean wearing = false;	// 盛裝狀況
	
	Image [] mainImages = null;	//主畫面圖片
	Image   background = null;	//畫面背景
	Image   backdrop = null;	//畫面背景 2
	/**
	 * 圖片物件
	 */
	Image   face = null;	//商標
	Image   mainImage = null;	//主畫面
	/**
	 * 都市街景圖片物件
	 */
	Image   cityBase = null;	//都市街景
	Image[] cityParts = null;	//都市街景 人物
	Image   cityOverlay = null;	//都市街景 前方人物
	Image   mainAlt = null;	//都市街景 背景
	/**
	 * 家盛裝圖片物件
	 */
	Image   homeLayer = null;	//人物服裝
	Image   homeOverlay = null;	//人物額外動畫
	
	public BinLoader loader = null;	//二进位文件读取类
	
	//文件位置
	int[][] offsets = {
		{4836, 3858, 3115, 1966, 1225, 687, 0, 5432},
		{5087, 4235, 3493, 2470, 1159, 872, 243, 0},
		{0, 4875, 4220, 3277, 2176, 1805, 1104, 857}
	};
	
	/**
	 * loadHomeImages and reloadGroupImage take slot i from groupFiles[f] at offsets[f][i]. The row
	 * therefore picks the file and the column picks the slot; f must be 0 to 2 and i below 8.
	 */
	final String[] groupFiles = { "group1.bin", "group2.bin", "group3.bin" };
	
	
	/**
	 * 家盛裝
	 */
	Image   homeBase = null;	//家盛裝
	Image   homeBack = null;	//家
	Image   homeMid = null;	//家
	Image[] groupImages = null;	//群組圖片
	Image   homeTop = null;	//家
	Image   homeExtra = null;	//家
	Image   homeDeco = null;	//家
	
	/**
	 * 裝飾品、果實、飾品圖片
	 */
	Image[] sceneParts = null;		//商店布置圖片
	Image[] pubImages = null;		//道具箱中圖片
	Image   sceneBase = null;		//商店布置基本圖片
	Image   gameBg = null;			//遊戲背景
	Image   gameOverlay = null;		//遊戲前方物件
	String[] itemNames;             // 物品名稱表
	
	Image   playerBase = null;			//人物
	Image   playerTop = null;			//上半身
	Image   playerBottom = null;		//下半身
	Image[] playerExtras = null;		//配件
	Image dressHead = null;				//盛裝 頭
	Image dressBody = null;				//盛裝 上半身
	Image dressFeet = null;				//盛裝 下半身
	Image[] dressAccessories = null;	//盛裝 配件
	
	
	/**
	 * 人物預設衣服
	 */
	Image   playerBodyDefault = null;	//人物
	Image   playerTopDefault = null;	//上半身
	Image   playerBottomDefault = null;	//下半身
	Image   playerExtraDefault = null;	//配件
	
	/**
	 * 臨時用人物衣服
	 */
	Image   defaultHead = null;			//衣服 頭
	Image   defaultBody = null;			//衣服 上半身
	Image   defaultFeet = null;			//衣服 下半身
	Image defaultAccessories = null;	//衣服 配件
	
	Image fallbackImage = null;

	/**
	 * 暫時未使用圖片
	 */
	Image unusedImageT = null;
	Image unusedImageU = null;
	Image unusedImageV = null;
	Image unusedImageW = null;

	/**
	 * 遊戲圖片資源構建
	 */
	public  ImageAssets()
	{
		/**
		 * 初始化物件
		 */
		try {
			loader = new BinLoader();
			// If this load throws, background stays null and the arrays below are still created.
			background = loader.load("bg.bin", 5489);
		} catch (Exception e) {
			System.out.println(e);
		}
		// These slot counts fix what the loaders may write: four city parts, five scene parts (one
		// per column of partOffsets), four pub images, three main images, and two each of player
		// extras and dress accessories.
		cityParts = new Image[4];
		// The length comes from GameConfig.rowTable and must not exceed the 8 columns of offsets,
		// since loadHomeImages indexes offsets[..][i] for every slot.
		groupImages = new Image[GameConfig.rowTable.length];
		sceneParts = new Image[5];
		pubImages = new Image[4];
		
		
		/**
		 * 平时顯示人物
		 */
		playerBase			= null;
		playerTop			= null;
		playerBottom		= null;
		playerExtras		= new Image[2];
		
		/**
		 * 身上所有配件
		 */
		dressHead = null;
		dressBody = null;
		dressFeet = null;
		dressAccessories	= new Image[2];
		
		mainImages = new Image[3];

	}
	
	/**
	 * 載入店面圖片
	 */
	public final void loadFaceImages()
	{
		try {
			face = loader.load("face.bin", 0);
			mainImage = loader.load("main.bin", 3231);
		} catch (Exception e) {
			System.out.println("\t mc1()");
			e.printStackTrace();
		}
	}
	
	/**
	 * 載入都市圖片
	 */
	public final void loadCityImages()
	{
		try {
			cityBase = loader.load("city.bin", 0);
			cityOverlay = loader.load("city.bin", 7323);
			cityParts[0] = loader.load("city.bin", 6187);
			cityParts[1] = loader.load("city.bin", 7874);
			cityParts[2] = loader.load("city.bin", 6559);
			cityParts[3] = loader.load("city.bin", 6960);
			
			// Both branches load the same four player defaults, and each load happens only when
			// the field is null. Repeated visits therefore reuse them until unloadScene 2 or 3
			// clears them.
			if(wearing)
			{
				if(playerBodyDefault == null) playerBodyDefault = Image.createImage("/res/img/dress/player/0/0.png");
				if(playerTopDefault == null) playerTopDefault = Image.createImage("/res/img/dress/player/1.png");
				if(playerBottomDefault == null) playerBottomDefault = Image.createImage("/res/img/dress/player/2/0.png");
				if(playerExtraDefault == null) playerExtraDefault = Image.createImage("/res/img/dress/player/3/0.png");
			}else{
				if(playerBodyDefault == null) playerBodyDefault = Image.createImage("/res/img/dress/player/0/0.png");
				if(playerTopDefault == null) playerTopDefault = Image.createImage("/res/img/dress/player/1.png");
				if(playerBottomDefault == null) playerBottomDefault = Image.createImage("/res/img/dress/player/2/0.png");
				if(playerExtraDefault == null) playerExtraDefault = Image.createImage("/res/img/dress/player/3/0.png");
				
				if(defaultHead == null) defaultHead = Image.createImage("/res/img/dress/0/0.png");
				if(defaultBody == null) defaultBody = Image.createImage("/res/img/dress/1/2/0.png");
				if(defaultFeet == null) defaultFeet = Image.createImage("/res/img/dress/2/0.png");
				if(defaultAccessories == null) defaultAccessories = Image.createImage("/res/img/dress/3/0/0.png");
			}
			
			if(fallbackImage == null) fallbackImage = Image.createImage("/x.png");
			// This reads the same main.bin offset as mainImage in loadFaceImages, but it is held
			// separately and is not cleared by any unloadScene case.
			if(mainAlt == null) mainAlt = loader.load("main.bin", 3231);
			
		} catch (IOException e) {
			System.out.println("\t mc1()");
			e.printStackTrace();
		}
	}
	
	/**
	 * 載入家圖片
	 */
	public final void loadHomeImages(int[] dress, boolean[] flags, int[] files)
	{
		System.out.println("載入");
		try {
			homeBase = loader.load("home.bin", 165);
			homeOverlay = loader.load("home.bin", 534);
			homeBack = loader.load("home.bin", 0);
			homeMid = loader.load("home.bin", 368);
			homeLayer = loader.load("home.bin", 4984);
			
			if(wearing)
			{
				if(playerBodyDefault == null) playerBodyDefault = Image.createImage("/res/img/dress/player/0/0.png");
				if(playerTopDefault == null) playerTopDefault = Image.createImage("/res/img/dress/player/1.png");
				if(playerBottomDefault == null) playerBottomDefault = Image.createImage("/res/img/dress/player/2/0.png");
				if(playerExtraDefault == null) playerExtraDefault = Image.createImage("/res/img/dress/player/3/0.png");
			}else{
				if(playerBodyDefault == null) playerBodyDefault = Image.createImage("/res/img/dress/player/0/0.png");
				if(playerTopDefault == null) playerTopDefault = Image.createImage("/res/img/dress/player/1.png");
				if(playerBottomDefault == null) playerBottomDefault = Image.createImage("/res/img/dress/player/2/0.png");
				if(playerExtraDefault == null) playerExtraDefault = Image.createImage("/res/img/dress/player/3/0.png");
				
				if(defaultHead == null) defaultHead = Image.createImage("/res/img/dress/0/0.png");
				if(defaultBody == null) defaultBody = Image.createImage("/res/img/dress/1/2/0.png");
				if(defaultFeet == null) defaultFeet = Image.createImage("/res/img/dress/2/0.png");
				if(defaultAccessories == null) defaultAccessories = Image.createImage("/res/img/dress/3/0/0.png");
			}
			
			if(fallbackImage == null) fallbackImage = Image.createImage("/x.png");
			
			// 人物
			for(int i=0; i<groupImages.length; i++)
			{
				// flags, files and dress must each cover every groupImages slot; a slot whose flag
				// is false keeps its old image or null.
				if(flags[i])
				{
					// Example: for i 2 with files[2] = 1, slot 2 is read from group2.bin at offset
					// 3493.
					groupImages[i] = loader.load(groupFiles[files[i]], offsets[files[i]][i]);
				}
			}
			
			// 讀入圖片但不保存結果
			Image.createImage("/res/img/dress/player/0/0.png");
			// If the file for dress[0] is missing, the IOException skips the completion message,
			// while the images loaded above are kept.
			Image.createImage("/res/img/dress/0/"+dress[0]+".png");
			System.out.println("MSG:\t載入完成!");
		} catch (IOException e) {
			System.out.println("\t1111111 m3()");
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新載入單張群組圖片
	 */
	public final void reloadGroupImage(int idx, int ref)
	{
		try
		{
			// 載入圖片
			groupImages[idx] = null;
			// The slot is nulled and collected before the new image is allocated, so the old and
			// new images are not held at once. If the load fails, the slot stays null.
			System.gc();
			groupImages[idx] = loader.load(groupFiles[ref], offsets[ref][idx]);
		}catch (Exception e) {
			System.out.println("mc3_b");
			e.printStackTrace();
		}
	}
	
	/**
	 * 換裝盛裝圖片
	 */
	public final void loadDressImages(int[] idx)
	{
		// The flag is set before the try, so it stays true even if a load below fails.
		wearing = true;
		try
		{
			playerBase = Image.createImage("/res/img/dress/player/0/0.png");
			playerTop = Image.createImage("/res/img/dress/player/1.png");
			playerBottom = Image.createImage("/res/img/dress/player/2/0.png");
			playerExtras[0] = Image.createImage("/res/img/dress/player/3/0.png");
			
			/**
			 * 各類配件
			 * idx[0] = 頭
			 * idx[1] = 上半身
			 * idx[2] = 下半身
			 * idx[3] = 身體配件
			 */
			dressHead = Image.createImage("/res/img/dress/0/"+idx[0]+".png");
			// idx[1] and idx[3] name folders and slot 0 uses each folder's 0.png, while idx[0] and
			// idx[2] name files directly. Example: idx = {3, 1, 2, 0} loads
			// /res/img/dress/1/1/0.png for the body.
			dressBody = Image.createImage("/res/img/dress/1/"+idx[1]+"/0.png");
			dressFeet = Image.createImage("/res/img/dress/2/"+idx[2]+".png");
			dressAccessories[0] = Image.createImage("/res/img/dress/3/"+idx[3]+"/0.png");
			
			homeBack = loader.load("home.bin", 0);
			homeMid = loader.load("home.bin", 368);
			homeTop = loader.load("home.bin", 5430);
			homeExtra = loader.load("home.bin", 6796);
			homeDeco = loader.load("home.bin", 6516);
		}catch (Exception e) {
			System.out.println("/t\tmc4");
			e.printStackTrace();
		}
	}
	
	/**
	 * 開啟換裝後 重繪圖片
	 */
	public final void reloadDressImage(int [] idx, int part)
	{
		try
		{
			
			// Only parts 0 to 3 reload anything; any other value leaves every image as it is.
			// Example: part 2 with idx[2] = 5 reloads /res/img/dress/2/5.png.
			switch(part)
			{
				case 0:
					dressHead = null;
					System.gc();
					
					dressHead = Image.createImage("/res/img/dress/0/"+idx[0]+".png");
					
					break;
				
				case 1:
					dressBody = null;
					System.gc();
					dressBody = Image.createImage("/res/img/dress/1/"+idx[1]+"/0.png");
					
					break;
					
				case 2:
					dressFeet = null;
					System.gc();
					dressFeet = Image.createImage("/res/img/dress/2/"+idx[2]+".png");
					
					break;
					
				case 3:
					dressAccessories[0] = null;
					System.gc();
					dressAccessories[0] = Image.createImage("/res/img/dress/3/"+idx[3]+"/0.png");
					
					break;
			}
		}catch (Exception e) {
			System.out.println("mc4_b");
			e.printStackTrace();
		}
	}
	
	/**
	 * 載入場景圖片
	 */
	public final void loadSceneImages(int id,int [] idx)
	{
		int[][] partOffsets = {
			{3756, 3501, 3257, 2985, 2659},
			{4801, 4516, 4256, 4013, 3763},
			{1127, 815, 505, 301, 0}
		};
		

		
		String fileName = null;
		int startOffset = 0;
		
		// id must be 1, 2 or 3, since it picks the name table, the file and the row
		// partOffsets[id - 1]. Example: id 3 reads bh.bin from 1480, then its parts at 1127, 815,
		// 505, 301 and 0. itemNames changes even if the loads below fail.
		switch(id)
		{
		case 1:
			itemNames = GameConfig.snackNames;
			fileName = "xc.bin";
			startOffset = 0;
			break;
		case 2:
			itemNames = GameConfig.foodCategoryNames;
			fileName = "cs.bin";
			startOffset = 0;
			break;
		case 3:
			itemNames= GameConfig.itemCategoryNames;
			fileName = "bh.bin";
			startOffset = 1480;
			break;
		}
		
		try
		{
			// 建立場景圖片
			sceneBase = loader.load(fileName, startOffset);
			for(int i=0; i<sceneParts.length; i++)
			{
				sceneParts[i] = loader.load(fileName, partOffsets[id - 1][i]);
			}
			// 建立 pub.bin 中的圖片
			pubImages[0] = loader.load("pub.bin", 673);
			pubImages[1] = loader.load("pub.bin", 422);
			pubImages[2] = loader.load("pub.bin", 198);
			pubImages[3] = loader.load("pub.bin", 0);
			
			// 建立遊戲背景
			gameBg = loader.load("game.bin", 0);
			gameOverlay = loader.load("game.bin", 476);
			
			/**
			 * 人物
			 */
			
			
			playerBase = Image.createImage("/res/img/dress/player/0/0.png");
			playerTop = Image.createImage("/res/img/dress/player/1.png");
			playerBottom = Image.createImage("/res/img/dress/player/2/0.png");
			
			for(int i=0; i<playerExtras.length; i++)
			{
				// Both extras are loaded from files 1.png and 2.png, unlike loadDressImages, which
				// puts 0.png in slot 0.
				playerExtras[i] = Image.createImage("/res/img/dress/player/3/"+(i+1)+".png");
			}
			
			/** 身上所有配件
			 *
			 */
			dressHead = Image.createImage("/res/img/dress/0/"+idx[0]+".png");
			dressBody = Image.createImage("/res/img/dress/1/"+idx[1]+"/0.png");
			dressFeet = Image.createImage("/res/img/dress/2/"+idx[2]+".png");
			
			for(int i=0; i<dressAccessories.length; i++)
			{
				// Every accessory comes from the same idx[3] folder, slot i from file i + 1. Only
				// IOException is caught here, so other exceptions reach the caller.
				dressAccessories[i] = Image.createImage("/res/img/dress/3/"+idx[3]+"/"+(i+1)+".png");
			}
		}catch (IOException e) {
			System.out.println("/t\tmc5()");
			e.printStackTrace();
		}
	}
	
	/**
	 * 開啟場景購物後 重繪圖片
	 */
	public final void reloadPlayerDress(int[] idx)
	{
		try{
			playerBottom = null;		//下半身
			dressBody = null;
			System.gc();
			
			// This swaps in the 1.png variants, where loadSceneImages uses 0.png; on failure the
			// exception is swallowed and the field may stay null.
			playerBottom = Image.createImage("/res/img/dress/player/2/1.png");
			
			dressBody = Image.createImage("/res/img/dress/1/"+idx[1]+"/1.png");
		}catch (Exception e) {
			System.out.println("mc5_B");
		}
	}
	
	/**
	 * 重繪人物圖片
	 */
	public final void reloadPlayerBody(int idx)
	{
		try{
			playerBase = null;
			System.gc();

			// Example: idx 2 loads /res/img/dress/player/0/2.png; on failure playerBase stays
			// null.
			playerBase = Image.createImage("/res/img/dress/player/0/"+idx+".png");
			
		}catch (Exception e) {
			System.out.println("mc5_B");
		}
	}
	
	public final void loadMainImages()
	{
		try
		{
			// 載入主畫面的圖片
			mainImages[0] = loader.load("main.bin", 265);
			mainImages[1] = loader.load("main.bin", 0);
			mainImages[2] = loader.load("main.bin", 12808);
			
			// backdrop is loaded only once and reads bg.bin at offset 0, while the constructor's
			// background reads the same file at 5489.
			if(backdrop == null)	backdrop = loader.load("bg.bin", 0);
		}	catch (Exception e) {
			System.out.println("\t 22222222222m3()");
			e.printStackTrace();
		}
	}
	
	public final void unloadScene(int scene)
	{
		int i;
		// Scene numbers 1 to 5 and 7 clear a group; any other value clears nothing but still runs
		// the collection at the end.
		switch(scene)
		{
		case 1:
			//開啟背景
			face = null;
			mainImage = null;
			System.out.println("un shut_1");
			break;
		case 2:
			//都市街景
			cityBase = null;
			cityOverlay = null;
			cityParts[0] = null;
			cityParts[1] = null;
			cityParts[2] = null;
			cityParts[3] = null;
			
			// Cases 2 and 3 both clear the shared player defaults, so unloading either screen
			// makes the next city or home load read them again.
			playerBodyDefault = null;
			playerTopDefault = null;
			playerBottomDefault = null;
			playerExtraDefault = null;
			
			defaultHead = null;
			defaultBody = null;
			defaultFeet = null;
			defaultAccessories = null;
			fallbackImage = null;
			System.out.println("un shut_2");
			break;
			
		case 3:
			//家盛裝
			homeOverlay = null;
			homeBase = null;
			homeBack = null;
			homeMid = null;
			
			playerBodyDefault = null;
			playerTopDefault = null;
			playerBottomDefault = null;
			playerExtraDefault = null;
			
			defaultHead = null;
			defaultBody = null;
			defaultFeet = null;
			defaultAccessories = null;
			fallbackImage = null;
			
			for(i=0; i<groupImages.length; i++)
			{
				groupImages[i] = null;
			}
			System.out.println("un shut_3");
			break;
			
		case 4:
			// 盛裝
			dressHead = null;
			dressBody = null;
			dressFeet = null;
			// Only slot 0 of each array is cleared here, matching the slots loadDressImages fills.
			dressAccessories[0] = null;
			
			playerBase = null;
			playerTop = null;
			playerBottom = null;
			playerExtras[0] = null;
			
			homeBack = null;
			homeMid = null;
			homeTop = null;
			homeExtra = null;
			System.out.println("un shut_4");
			break;
			
		case 5:
			// 場景購物
			sceneBase = null;
			for(i=0; i<sceneParts.length; i++)
			{
				sceneParts[i] = null;
			}
			for(i=0; i<pubImages.length; i++)
			{
				pubImages[i] = null;
			}
			gameBg = null;
			gameOverlay = null;
			
			playerBase = null;
			playerTop = null;
			playerBottom = null;
			for(i=0; i<playerExtras.length; i++)
			{
				playerExtras[i] = null;
			}
			
			dressHead = null;
			dressBody = null;
			dressFeet = null;
			for(i=0; i<dressAccessories.length; i++)
			{
				dressAccessories[i] = null;
			}
			System.out.println("un shut_5");
			break;
		
		case 7:
			// 主畫面
			mainImages[0] = null;
			mainImages[1] = null;
			mainImages[2] = null;
			backdrop = null;
			System.out.println("un shut_7");
			break;
			
		}
		
		// This runs after every case, so the images nulled above can be reclaimed before the next
		// screen loads its own.
		System.gc();
	}
}
/**
 *The end of the ImageAssets class.
 *
 */
