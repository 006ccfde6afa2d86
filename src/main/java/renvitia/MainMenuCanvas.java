/*
 * Runs the game's menus and information pages on one canvas. A set of MenuScreen overlays covers
 * player setup, the per-turn game menu and its sub-menus. When no overlay is open, menuState picks
 * a full-screen page. Keys go to the open overlay through processKey/onKey, or else to the page
 * logic in keyPressed. Selections reported through onMenuSelection act on GameState2's current
 * unit and then switch the overlay or menuState. Alerts share alertHeader, alertMessage and
 * menuRevert, so the next key press returns to the menu that raised the alert. Static helpers look
 * up strings from /strings.bin, keep one cached full-screen image, wrap and page text, and fill
 * '%' placeholders.
 */
package renvitia;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import app.evtanex.EvtaNex;
import app.simulation.GameConstants;
import app.simulation.GameState;
import app.simulation.GameState2;
import signal.Abort;
import signal.Cancel;
import signal.CodedSignal;
import signal.Halt;
import signal.Pause;
import signal.Retry;

/**
 * Menu and info canvas. menuState picks the full-screen page drawn when no overlay menu is open:
 * 600 is the splash screen, 0 the start screen, 1–7 the statistics and end-of-game pages, 21 ally
 * results, 30 the deduction report, 40 an item, 200–202 paged help text, 400 an alert that returns
 * to menuRevert, and 500 credits. When overlay is set, it takes all painting and key input.
 */
public class MainMenuCanvas
  extends BaseCanvas
{	
	/** Layout Variables */
	private static final int menuTextColor=0x00E99F6B;
	/**
	 * Both colours go to every MenuScreen; menuTextColor also fills the body behind the header
	 * strip on pages 200–202.
	 */
	private static final int menuSelectedTextColor=0x00FF0000;
	/**
	 * Line steps for the wrapped-text helpers: drawLines (through drawWrappedLabel) advances 7 px
	 * per line, and drawStrings (through drawWrappedText) advances 10 px.
	 */
	private static final int smallLineHeight=7;
	private static final int bigLineHeight=10;
	
	/**
	 * A single placeholder entry shown in the pact menu when no other unit exists.
	 */
	private static final String dashes[]={"-----"};
	/**
	 * Choices for sub-menu item 0 when more than one unit exists; with this array selected at
	 * index 0, upgrade() receives true. singles offers only the second entry.
	 */
	private static final String pairs[]={getString(380),getString(390)};
	private static final String singles[]={getString(390)};
	/**
	 * Four entries indexed by a unit's strategy; state 21 switches over the same values 0–3 to
	 * pick its result message.
	 */
	private static final String attackKinds[]={getString(393),getString(394),getString(395),getString(396)};
	/**
	 * Story text wrapped at 20 characters and cut into pages of 8 lines for state 200. It is built
	 * during class initialisation through getString, and stringIds/stringTexts have no
	 * initialisers, so the table loaded here stays in place.
	 */
	private static final String[][] fullText = splitPages(getString(3010),20,8);
	
	/** Text page state */
	private int textPage = 0;
	/**
	 * Title centred in the header strip of pages 200–202; keyPressed rewrites it whenever the page
	 * changes.
	 */
	private String header;
	
	/** Menus */
	private MenuScreen 
		mainMenu,
		numberMenu,
		nameMenu;
	/**
	 * Public so other screens can return to it; the map screen is built with it.
	 */
	public MenuScreen gameMenu;
	private MenuScreen
		infoMenu,
		storeMenu,
		upgradeMenu,
		ratioMenu,
		subMenu;
	/**
	 * When non-null, this menu takes all painting and key input; null shows the menuState page.
	 */
	private MenuScreen overlay=null;
	
	/** Current Menu Font Used */
	public static Font menuFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	
	/**
	 * Unit type 0–3 shown in the upgrade menu, moved by left/right keys. It indexes GameConstants'
	 * per-type arrays and the unit's unitCounts.
	 */
	private int selectedUpgrade=0;
	/**
	 * Index into GameState2.units of the unit whose ally result state 21 shows; -100 means no ally
	 * results are pending.
	 */
	int menuSelection = 0;
	
	/** General Message Variables */
	private String alertHeader=null,alertMessage=null;
	/**
	 * Overlay restored by the next key press on the alert page (state 400).
	 */
	private MenuScreen menuRevert=null;
	
	/** Menu State Variables */
	private int menuState=600;
	/**
	 * Zero-based index of the player whose name is being typed during setup.
	 */
	private int menuItem=0;
	
	/**
	 * Player names collected during setup, one slot per chosen player; after setup it also becomes
	 * the sub-menu's target list.
	 */
	private String[] list;
	/**
	 * Computer-controlled units appended after the human players; also handed to
	 * ItemStats.equipIntoFreeSlot at the end of each turn.
	 */
	private GameState[] templates=null;
	
	/** Menu State Resources */
	public static Image menuIcons=loadImage("/icon.png");
	/**
	 * Sprite sheets: icons are 16×16 cells in two columns at x 0 and 16, and the background holds
	 * the header, footer and item-row regions. A failed load leaves the field null.
	 */
	public static Image menuBackground=loadImage("/menu/menu.png");
	
	/**
	 * Item chosen for the current turn: -1 or 0 means none, and a positive id sends the turn
	 * through state 40.
	 */
	public int itemID=-1;
	
	public boolean complete=false;
	
	/**
	 * Units shown on the win (6), stopped (5) and promoted (7) pages; each is set just before its
	 * state is entered.
	 */
	public GameState winner=null;
	public GameState stopped=null;
	public GameState promoted=null;
	
	/**
	 * Page counts for states 201 and 202; drawScreen draws four pages (0–3) for state 201 and one
	 * for 202, matching these values.
	 */
	private int helpLength = 4;
	private int tipLength = 1;
	
	/**
	 * Rectangles are {x, y, width, height}; they give source regions inside menuBackground and
	 * layout areas for MenuScreen. Header and footer are cut from the top 32 px of the sheet.
	 */
	public static final int[] headerRect=new int[]{0,0,128,16};
	public static final int[] footerRect=new int[]{0,16,128,16};
	
	/**
	 * The item row is 16 px high and the body 32 px. The main and game menus step items by
	 * itemRect's height, the others by bodyRect's.
	 */
	public static final int[] itemRect=new int[]{0,32,128,16};
	public static final int[] bodyRect=new int[]{0,48,128,32};
	public static final int[] selectionRect=new int[]{8,80,88,13};
	public static final int[] scrollRect=new int[]{0,93,102,9};
	public static final int[] infoRect=new int[]{0,80,104,13};
	
	/**
	 * The constructor schedules the task to run every 4 s, starting 4 s after construction.
	 */
	public Timer refreshTimer = new Timer();
	public TimerTask refreshTimerTask = new AnimationTask(this);
	
	/**
	 * Parallel arrays filled once by getString: stringIds[i] is the id of stringTexts[i].
	 */
	public static short stringIds[];
	public static String stringTexts[];
	
	/**
	 * Single-slot cache for loadCachedImage: the image and the path it was loaded from.
	 */
	public static Image imageCache=null;
	public static String imageName=null;
	
	/**
	 * Builds every menu and fills in its items, shows this canvas on the splash page and starts
	 * the refresh timer.
	 */
	public MainMenuCanvas()
	{
		// The integer after the two colours equals the number of items each menu is given below,
		// for example 7 for the main menu and 10 for the game menu.
		mainMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,itemRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,7,itemRect[3],6,this,getString(10),getString(0),getString(30),headerRect[3]);
		numberMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,1,bodyRect[3],2,this,getString(60),getString(50),getString(30),headerRect[3]);
		nameMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,2,bodyRect[3],2,this,null,getString(50),getString(6000),headerRect[3]);
		gameMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,itemRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,10,itemRect[3],6,this,null,getString(0),getString(10),headerRect[3]);
		infoMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,3,bodyRect[3],2,this,getString(220),getString(0),getString(30),headerRect[3]);
		storeMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,2,bodyRect[3],2,this,getString(230),getString(0),getString(30),headerRect[3]);
		upgradeMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,2,bodyRect[3],2,this,getString(240),getString(0),getString(30),headerRect[3]);
		ratioMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,2,bodyRect[3],2,this,getString(260),null,getString(30),headerRect[3]);
		subMenu = new MenuScreen(menuBackground,null,headerRect,footerRect,bodyRect,selectionRect,scrollRect,infoRect,menuTextColor,menuSelectedTextColor,3,bodyRect[3],2,this,getString(370),getString(0),getString(30),headerRect[3]);
		
		// Item order is significant: onMenuSelection maps index 0 to player-count setup, 1 to
		// continue/load, 2–4 to pages 200–202, 5 to credits and 6 to leaving the app.
		mainMenu.items[0]=getString(60);
		mainMenu.items[1]=getString(70);
		mainMenu.items[2]=getString(3000);
		mainMenu.items[3]=getString(3001);
		mainMenu.items[4]=getString(96);
		mainMenu.items[5]=getString(95);
		mainMenu.items[6]=getString(90);
		// The right label starts as the exit label; leaving the game menu with the right key
		// changes it to string 30.
		mainMenu.rightText=getString(90);
		
		numberMenu.items[0]=getString(100);
		// A choice item; selectedChoice 0 yields one player, because setup allocates
		// selectedChoice[0]+1 name slots.
		numberMenu.itemTypes[0]=4;
		numberMenu.choices[0]=new String[]{"1","2","3","4"};
		numberMenu.selectedChoice[0]=0;
		
		nameMenu.items[0]=getString(150); 
		// Item 0 is the text entry read from inputValues[0]; the right soft key deletes from it.
		// Item 1 picks the option given to every human unit.
		nameMenu.itemTypes[0]=3;
		nameMenu.items[1]=getString(5000);
		nameMenu.itemTypes[1]=4;
		nameMenu.choices[1]=new String[]{getString(5010),getString(5020),getString(5030),getString(5040),getString(5050)};
		
		// Indices 0–9 match the switch in onMenuSelection: info, store, upgrades, statistics,
		// ratios, pact, income page, balance page, map, end of turn.
		gameMenu.items[0]=getString(220);
		gameMenu.items[1]=getString(230);
		gameMenu.items[2]=getString(240);
		gameMenu.items[3]=getString(250);
		gameMenu.items[4]=getString(260);
		gameMenu.items[5]=getString(370);
		gameMenu.items[6]=getString(360);
		gameMenu.items[7]=getString(210); 
		gameMenu.items[8]=getString(270);
		gameMenu.items[9]=getString(280);
		
		infoMenu.items[0]=getString(290);
		infoMenu.items[1]=getString(300);
		infoMenu.items[2]=getString(310);
		// Items 0 and 1 are numeric text fields parsed when selected. Item 2's choice becomes the
		// unit's unitLimit on close and picks the threshold used by refreshInfoValues and the
		// end-of-turn allocation.
		infoMenu.itemTypes[0]=2;
		infoMenu.itemTypes[1]=2;
		infoMenu.itemTypes[2]=4;
		infoMenu.choices[2]=new String[]{getString(430),getString(400),getString(410),getString(420)};
		infoMenu.selectedChoice[2]=2;
		
		storeMenu.items[0]=getString(320);
		storeMenu.items[1]=getString(330);
		storeMenu.itemTypes[0]=4;
		storeMenu.itemTypes[1]=4;
		// Amounts are parsed with Integer.parseInt when selected or painted; both items share one
		// array.
		storeMenu.choices[0]=new String[]{"1000","2000","3000","4000","5000","6000","7000","8000","9000","10000"};
		storeMenu.choices[1]=storeMenu.choices[0];
		
		upgradeMenu.items[0]=getString(340);
		upgradeMenu.items[1]=getString(350);
		
		// Slider items; their values are whole percentages read and written through sliderValues.
		ratioMenu.itemTypes[0]=1;
		ratioMenu.itemTypes[1]=1;
		ratioMenu.items[0]=getString(480);
		ratioMenu.items[1]=getString(490);
		
		subMenu.items[0]=getString(371);
		subMenu.items[1]=getString(392);
		subMenu.items[2]=getString(380);
		// Items 0 and 1 get new choice arrays each time the game menu opens this menu; item 2 gets
		// the player list after setup.
		subMenu.itemTypes[0]=4;
		subMenu.itemTypes[1]=4;
		subMenu.itemTypes[2]=4;
		subMenu.choices[0]=pairs;
		subMenu.choices[1]=attackKinds;
		
		// The overlay is cleared with menuState still 600, so the splash page is what appears
		// first.
		Kaiser.mDisplay.setCurrent(this);
		setOverlay(null);
		
		refreshTimer.schedule(refreshTimerTask, 4000L, 4000L);
	}	

	/**
	 * Makes three fresh computer units; setup calls it for each new game, so units from an earlier
	 * game are not reused.
	 */
	public final void createTemplates() {
		templates = new GameState[]{
			new GameState(getString(4000),true,""),
			new GameState(getString(4010),true,""),
			new GameState(getString(4020),true,"")
		};
	}
	
	/**
	 * Handles a menu action: -20001 or -5 selects, -20002 is the right soft key, and -3/KEY_NUM4
	 * or -4/KEY_NUM6 move selectedUpgrade only in the upgrade menu. Every path ends by servicing
	 * pending repaints on the current display and repainting.
	 */
	public final void onMenuSelection(MenuScreen menu, int action) {
		
		// Stays null until the engine is ready; the upgrade buy/sell paths use it as the current
		// unit.
		GameState game=null;
		
		if(GameState2.engineReady) {
			game = GameState2.currentUnit();
		}
		
		if(action==-20001 || action==-5) {
		/** Select key */ 
			if(menu==this.mainMenu) {
				// Cases follow the item order set in the constructor.
				switch(menu.selected) {
					case 0:
						setOverlay(numberMenu);
						break;
					case 1:
						// A game already running takes precedence. Otherwise a saved game is
						// loaded, and templates are replaced by the loaded computer units so item
						// equipping uses them.
						if(GameState2.shouldAdvance()) {
							setOverlay(gameMenu);
						} else if(GameState2.hasSave()) {
							if(GameState2.load()) {
								templates=GameState2.computerUnits();
								gameMenu.titleText=GameState2.currentUnit().name;
								setOverlay(gameMenu);
							}
						}
						break;
					case 2:
						menuState=200;
						// Each paged view restarts at page 0; keyPressed keeps the "(n/N)" counter
						// current afterwards.
						header = getString(3002)+" (1/"+fullText.length+")";
						textPage=0;
						setOverlay(null);
						break;
					case 3:
						menuState=201;
						header = getString(3002)+" (1/"+helpLength+")"; 
						textPage=0;
						setOverlay(null);
						break;
					case 4:
						menuState=202;
						header = getString(96);
						textPage=0;
						setOverlay(null);
						break;
					case 5:
						menuState=500;
						setOverlay(null);
						break;
					case 6:
						try
						{
							Kaiser.instance.destroyApp(true);
						}
						catch(Exception e)
						{
							;
						}
						break;
					default:
						break;
				}
			} else if(menu==numberMenu) {
				// Choice index 0–3 becomes 1–4 name slots, each prefilled with string 190 and its
				// one-based number.
				list = new String[numberMenu.selectedChoice[0]+1];
				menuItem=0;
				for(int p=0;p<list.length;p++) {
					list[p]=getString(190)+(p+1);
				}
				nameMenu.titleText=getString(190)+" 1";
				nameMenu.inputValues[0]=getString(190)+"1";
				setOverlay(nameMenu);
			} else if(menu==nameMenu) {
				// Each confirmation stores the typed name, then prepares the field for the next
				// player, for example "<190> 2" after the first name.
				list[menuItem]=nameMenu.inputValues[0];
				nameMenu.titleText=getString(190)+' '+(menuItem+2);
				nameMenu.inputValues[0]=getString(190)+(menuItem+2);
				nameMenu.init_textfield[0]=true;
				menuItem++;
				// After the last name: humans come first, each with the same chosen option from
				// nameMenu item 1, followed by the templates. Unit 0's name titles the game menu.
				if(menuItem>=list.length) {
					GameState2.reset();
					createTemplates();
					GameState[] all=new GameState[list.length+templates.length];
					for(int p=0;p<list.length;p++) {
						all[p]=new GameState(list[p],false,nameMenu.choices[1][nameMenu.selectedChoice[1]]);
					}
					System.arraycopy(templates,0,all,list.length,templates.length);
					GameState2.init(all);
					gameMenu.titleText=GameState2.units[0].name;
					subMenu.selectedChoice[2]=0;
					subMenu.choices[2]=list;
					// The info menu's threshold choice is synced to the first unit's unitLimit.
					infoMenu.selectedChoice[2] = GameState2.currentUnit().unitLimit;
					setOverlay(gameMenu);
				}
			} else if(menu==gameMenu) {
				switch(menu.selected) {
					case 0:
						// Prefills the buy and sell fields for the current threshold choice before
						// the menu opens.
						refreshInfoValues();
						infoMenu.init_textfield[0]=true;
						infoMenu.init_textfield[1]=true;
						setOverlay(infoMenu);
						break;
					case 1:
						storeMenu.inputValues[0]="0";
						storeMenu.inputValues[1]="0";
						setOverlay(storeMenu);
						break;
					case 2:
						setOverlay(upgradeMenu);
						break;
					case 3:
						menuState=1;
						setOverlay(null);
						break;
					case 4:
						
						// Rates are fixed-point values; multiplying by 100 and rounding gives
						// whole percentages, for example 0.25 shows as 25. savePercentages
						// converts them back.
						ratioMenu.sliderValues[0]=(int)EvtaNex.round(GameState2.currentUnit().growthRate*100L);
						ratioMenu.sliderValues[1]=(int)EvtaNex.round(GameState2.currentUnit().decayRate*100L);
						
						setOverlay(ratioMenu);
						break;
					case 5:
						
						// Restores the unit's saved strategy as the initial attack-kind choice.
						subMenu.selectedChoice[1]=GameState2.currentUnit().strategy;
						
						String[] targets;
						
						// With a single unit there is no one to pair with, so the choices become
						// placeholders; the single defence choice in choices[0] also keeps
						// upgrade() from receiving true.
						if(GameState2.units.length==1) {
							targets = dashes;
							
							subMenu.choices[0] = singles;
							subMenu.choices[1] = dashes;
						} else {
							targets = new String[GameState2.units.length-1];
							int tally=0;
							
							subMenu.choices[0] = pairs;
							subMenu.choices[1] = attackKinds;
							
							for(int p=0;p<GameState2.units.length;p++) {
								// Lists every unit except the current one; targets has
								// units.length-1 slots, one per other unit.
								if(GameState2.units[p]!=game) {
									targets[tally]=GameState2.units[p].name;
									tally++;
								}
							}
						}
						subMenu.choices[2]=targets;
						
						setOverlay(subMenu);
						break;
					case 6:
						menuState = 2;
						setOverlay(null);
						break;
					case 7:
						menuState=3;
						setOverlay(null);
						break;
					case 8:
						// The map screen replaces this canvas on the display and is given the game
						// menu.
						MapScreen mm = new MapScreen(gameMenu);
						Kaiser.mDisplay.setCurrent(mm);
						break;
					case 9:
						
						try {
							// The allocated amount follows the info menu's threshold choice: 0
							// full capacity, 1 min, 2 mid, 3 max threshold.
							switch(infoMenu.selectedChoice[2]) {
								case 0:
									GameState2.currentUnit().allocate(GameState2.currentUnit().capacity);
									break;
								case 1:
									GameState2.currentUnit().allocate(GameState2.currentUnit().minThreshold);
									break;
								case 2:
									GameState2.currentUnit().allocate(GameState2.currentUnit().midThreshold);
									break;
								case 3:
									GameState2.currentUnit().allocate(GameState2.currentUnit().maxThreshold);
									break;
							}
							// The turn summary is the default next page; a positive itemID below
							// switches to state 40 instead.
							menuState = 4;
							
							// computer players only get an item once their game is decided
							if(GameState2.currentUnit().autoMode && !GameState2.currentUnit().isMaxStage() && !GameState2.currentUnit().isGameOver()) {
								itemID=-1;
							} else {
								itemID=ItemStats.pickItemIndex();
							}
							
							// An itemID of 0 or below means no item is shown and the turn goes
							// straight on; a positive id goes to state 40, where the item is
							// drawn and the advance happens on the next key press.
							if(itemID<=0) {
								GameState2.currentUnit().advance(itemID);
								menuState = 4;
							} else {
								GameState2.currentUnit().requireAllocation();
								menuState = 40;
							}
						}
						catch(CodedSignal brk)
						{
							// A coded signal becomes an alert whose message has its code
							// substituted for '%'; the next key press returns to the game menu.
							alertHeader=getString(220);
							alertMessage=formatNumber(getString(7000),brk.code);
							itemID=-1;
							menuState=400;
							menuRevert=menu;
							setOverlay(null);
							break;
						}
						catch(Exception e)
						{
							e.printStackTrace();
							// Any other exception is shown as a system Alert that returns to this
							// canvas; whatever menuState was already set is then drawn.
							Kaiser.mDisplay.setCurrent(new Alert("Exception",e.getMessage(),null,null),this);
						}
						setOverlay(null);
						break;
					default:
						break;
				}
			} else if(menu==infoMenu) {
				try {
					switch(menu.selected) {
					case 0:
						// Buying and selling read the typed amounts. A non-numeric entry is
						// ignored without any alert, and refreshInfoValues runs only after a
						// successful trade.
						GameState2.currentUnit().buyCapacity(Integer.parseInt(menu.inputValues[0]));
						alertHeader=getString(7010);
						alertMessage=replacePlaceholders(getString(7020),(menu.inputValues[0]));
						menuState = 400;
						menuRevert = menu;
						setOverlay(null);
						break;
					case 1:
						GameState2.currentUnit().sellCapacity(Integer.parseInt(menu.inputValues[1]));
						alertHeader=getString(7015);
						alertMessage=replacePlaceholders(getString(7030),(menu.inputValues[1]));
						menuState = 400;
						menuRevert = menu;
						setOverlay(null);
						break;
					}
					
					refreshInfoValues();
				} catch(NumberFormatException nfe) {
					;
				} catch(Abort ba) {
					menuState = 400;
					menuRevert = menu;
					alertHeader=getString(225);
					alertMessage=getString(7060);
					setOverlay(null);
				} catch(Cancel ca) {
					menuState = 400;
					menuRevert = menu;
					alertHeader=getString(220);
					alertMessage=getString(7065);
					setOverlay(null);
				}
				
				// Re-initialises both text fields whatever the outcome.
				menu.init_textfield[0]=true;
				menu.init_textfield[1]=true;
				
			} else if(menu==storeMenu) {
				try {
					switch(menu.selected) {
					case 0:
						try {
							// Adds the selected amount, for example "3000" → 3000. Retry shows a
							// message with 35000 substituted for '%'.
							GameState2.currentUnit().addReserve(Integer.parseInt(menu.choices[0][menu.selectedChoice[0]]));
							menuState = 400;
							menuRevert = menu;
							alertHeader=getString(7010);
							alertMessage=replacePlaceholders(getString(7040),(menu.choices[0][menu.selectedChoice[0]]));
							setOverlay(null);
						} catch(Abort ba) {
							menuState = 400;
							menuRevert = menu;
							alertHeader=getString(225);
							alertMessage=getString(7060);
							setOverlay(null);
						} catch(Retry re) {
							menuState = 400;
							menuRevert = menu;
							alertHeader = getString(230);
							alertMessage = formatNumber(getString(7080),35000L);
							setOverlay(null);
						}
						break;
					case 1:
						try {
							// A true result shows the deficit report (state 30) instead of the
							// alert; a key press there returns to the store menu.
							boolean result = GameState2.currentUnit().withdrawReserve(Integer.parseInt(menu.choices[1][menu.selectedChoice[1]]));
							menuState = 400;
							menuRevert = menu;
							alertHeader=getString(7015);
							alertMessage=replacePlaceholders(getString(7050),(menu.choices[1][menu.selectedChoice[1]]));
							setOverlay(null);
							if(result) {
								menuState = 30;
								setOverlay(null);
							}
						} catch(Retry re) {
							menuState = 400;
							menuRevert = menu;
							alertHeader = getString(7015);
							alertMessage = getString(7070);
							setOverlay(null);
						}
						break;
					}
				} catch(NumberFormatException nfe) {
					;
				}
			} else if(menu==upgradeMenu) {
				try {
					// Messages come in buy/sell pairs per unit type: 7090/7091 for type 0, then
					// 7100, 7110 and 7120 pairs for types 1–3.
					String message = getString(menu.selected==0?7090:7091);
					switch(selectedUpgrade) {
						case 1:
							message = getString(menu.selected==0?7100:7101);
							break;
						case 2:
							message = getString(menu.selected==0?7110:7111);
							break;
						case 3:
							message = getString(menu.selected==0?7120:7121);
							break;
						default:
							break;
					}
					switch(menu.selected) {
						case 0:
							// Each unit type allows one more unit per step of level: for example,
							// with a step of 100, a level of 250 allows 1 + 2 = 3 such units.
							int allowed = 1 + GameState2.currentUnit().level/GameConstants.unitSteps[selectedUpgrade];
							// Buying is refused with an alert naming the level step once the count
							// would exceed the allowance; selling has no such check.
							if(GameState2.currentUnit().unitCounts[selectedUpgrade]+1 > allowed) {
								menuState = 400;
								menuRevert = menu;
								alertHeader = getString(240);
								alertMessage = formatNumber(getString(7130),GameConstants.unitSteps[selectedUpgrade]);
								setOverlay(null);
							} else {
								game.buyUnits(selectedUpgrade,1);
								menuState = 400;
								menuRevert = menu;
								alertHeader = getString(240);
								alertMessage = message;
								setOverlay(null);
							}
							break;
						case 1:
							game.sellUnits(selectedUpgrade,1);
							menuState = 400;
							menuRevert = menu;
							alertHeader=getString(240);
							alertMessage=message;
							setOverlay(null);
							break;
					}
				} catch(Abort ba) {
					menuState = 400;
					menuRevert = menu;
					alertHeader=getString(225);
					alertMessage=getString(7060);
					setOverlay(null);
				} catch(Pause rt) {
					menuState = 400;
					menuRevert = menu;
					alertHeader=getString(240);
					alertMessage=getString(7075);
					setOverlay(null);
				} catch(Halt rt) {
					menuState = 400;
					menuRevert = menu;
					alertHeader=getString(230);
					alertMessage=getString(7070);
					setOverlay(null);
				}
			} else if(menu==ratioMenu) {
				// Selecting here only returns to the game menu; slider values are stored by
				// savePercentages.
				setOverlay(gameMenu);
			} else if(menu==subMenu) {
				// Item 0 buys an upgrade of the kind chosen in choices[0], item 2 forms a pact
				// with the chosen unit, and item 1's strategy choice is stored when the menu
				// closes.
				if(menu.selected==0) {
					try {
						// The pact is only the first kind when the choice list offers both and its
						// first entry is selected; the single list offers only the second kind.
						boolean attack=subMenu.choices[0]!=singles && subMenu.selectedChoice[0]==0;
						GameState2.currentUnit().upgrade(attack);
						menuState = 400;
						menuRevert = menu;
						alertHeader=getString(370);
						alertMessage=getString(attack?7140:7150);
						setOverlay(null);
					} catch(Abort ba) {
						menuState = 400;
						menuRevert = menu;
						alertHeader=getString(225);
						alertMessage=getString(7060);
						setOverlay(null);
					}
				} else if(menu.selected==2) {
					// The target is found by name. Nothing happens if it is not found or is
					// already the partner. A unit with a different partner gets alert 7160 instead
					// of a new pact.
					GameState current = GameState2.currentUnit();
					GameState selected = GameState2.findUnit(subMenu.choices[2][subMenu.selectedChoice[2]]);
					if(selected!=null && !(current.partner==selected)) {
						if(current.partner!=null) {
							menuState = 400;
							menuRevert = subMenu;
							alertHeader=getString(380);
							alertMessage=getString(7160);
						} else {
							current.partner=selected;
							menuState = 400;
							menuRevert = subMenu;
							alertHeader=getString(380);
							// Computer units are named plainly; human units are named through
							// template 7180 with their stage title (string 500+stage), name and
							// secondary name.
							if(selected.autoMode) {
								alertMessage=replacePlaceholders(getString(7170),selected.name);
							} else {
								alertMessage=replacePlaceholders(getString(7170),formatMessage(getString(7180),new String[]{getString(500+selected.stage),selected.name,selected.secondaryName}));
							}
						}
						setOverlay(null);
					}
				}
			}
		} else if(action==-20002) {
		/** Right soft key */
			if(menu==nameMenu) {
				// Right soft key deletes a character only while the name field is selected.
				if(menu.selected==0) {
					menu.deleteChar();
				}
			} else if(menu==this.mainMenu) {
				// With a game running the right key returns to it, otherwise it leaves the app.
				if(GameState2.shouldAdvance()) {
					setOverlay(gameMenu);
				} else {
					try {
						Kaiser.instance.destroyApp(true);
					} catch(Exception e) {
						;
					}
				}
			} else if(menu==numberMenu) {
				setOverlay(this.mainMenu);
			} else if(menu==gameMenu) {
				// Leaving the game menu relabels the main menu's right key, which then leads back
				// to the game.
				this.mainMenu.rightText=getString(30);
				setOverlay(this.mainMenu);
			} else if(menu==infoMenu || menu==storeMenu || menu==upgradeMenu || menu==subMenu || menu==ratioMenu) {
				setOverlay(gameMenu);
			}
		} else if((action==-3 || action==KEY_NUM4) && menu==upgradeMenu) {
		/** Left key */
			if(selectedUpgrade>0) {
				selectedUpgrade--;
			}
		} else if((action==-4 || action==KEY_NUM6) && menu==upgradeMenu) {
		/** Right key */
			if(selectedUpgrade<3) {
				selectedUpgrade++;
			}
		}
		// Forces pending paints on whatever is displayed; an exception from the cast or the call
		// is printed and ignored.
		try {
			((BaseCanvas)Kaiser.mDisplay.getCurrent()).serviceRepaints();
		} catch(Exception e) {
			e.printStackTrace();
		}
		repaint();
	}
	
	/**
	 * Draws extra values below the items of the info, store, upgrade, ratio and pact menus, each
	 * icon cut from menuIcons by its sheet position.
	 */
	public final void paintMenuScreen(MenuScreen screen,Painter p) {
		
		if(screen==infoMenu) {
			
			final int[] maxes=new int[]{8,8,64};
			final int[] tops=new int[]{80,96,88};
			
			drawSprite(p,menuIcons,maxes[0],tops[0],0,96,16,16);
			drawSprite(p,menuIcons,maxes[1],tops[1],0,112,16,16);
			drawSprite(p,menuIcons,maxes[2],tops[2],16,160,16,16);
			
			TextDrawer.drawText(p, String.valueOf(GameState2.currentUnit().capacity), maxes[0]+16+1, tops[0]+4);
			
			TextDrawer.drawText(p, getString(7190)+' '+EvtaNex.round(GameState2.buyPrice*100L), maxes[1]+16+1, tops[1]+2);
			TextDrawer.drawText(p, getString(7200)+' '+EvtaNex.round(GameState2.sellPrice*100L), maxes[1]+16+1, tops[1]+8);
			
			TextDrawer.drawText(p,getString(7210)+' '+GameState2.currentUnit().minThreshold, maxes[2]+16+1, tops[2]);
			TextDrawer.drawText(p,getString(7220)+' '+GameState2.currentUnit().midThreshold, maxes[2]+16+1, tops[2]+6);
			TextDrawer.drawText(p,getString(7230)+' '+GameState2.currentUnit().maxThreshold, maxes[2]+16+1, tops[2]+12);
		}
		
		if(screen==storeMenu) {
			
			final int[] maxes=new int[]{8,64};
			final int[] tops=new int[]{86,86};
			
			drawSprite(p,menuIcons,maxes[0],tops[0],16,0,16,16);
			drawSprite(p,menuIcons,maxes[1],tops[1],0,112,16,16);
			
			TextDrawer.drawText(p, String.valueOf(GameState2.currentUnit().reserve), maxes[0]+16+1, tops[0]+4);
			// Shows the converted value of the selected amount: the buy price for item 0 and the
			// sell value for item 1, for example the choice "3000" converted with buying true.
			TextDrawer.drawText(p, getString(screen.selected==0?7190:7200)+' '+GameState2.currentUnit().convertAmount(Integer.parseInt(screen.choices[screen.selected][screen.selectedChoice[screen.selected]]), screen.selected==0), maxes[1]+16+1, tops[1]+4);
		}
		
		if(screen==upgradeMenu) {
			
			// The type name is string 440, 450, 460 or 470 for types 0–3, followed by the unit's
			// count of that type.
			String text = getString(selectedUpgrade==0?440:selectedUpgrade==1?450:selectedUpgrade==2?460:470)+" ("+GameState2.currentUnit().unitCounts[selectedUpgrade]+")";
			
			final int[] maxes=new int[]{4,50,86};
			final int[] tops=new int[]{96,96,96};
			final int middle=81;
			
			// Draws the infoRect region of the background centred at y 81 as a plate, then centres
			// the text on it.
			drawSprite(p,menuBackground,getWidth()/2-infoRect[2]/2,middle,infoRect[0],infoRect[1],infoRect[2],infoRect[3]);
			TextDrawer.drawText(p, text, getWidth()/2-TextDrawer.measureText(text)/2, middle+4);
			
			drawSprite(p,menuIcons,maxes[0],tops[0],0,112,16,16);
			TextDrawer.drawAligned(p, getString(7190)+' '+GameConstants.unitPrices[selectedUpgrade], maxes[0]+16+1, tops[0]+16/2-3, 0);
			
			drawSprite(p,menuIcons,maxes[1],tops[1],16,0,16,16);
			TextDrawer.drawAligned(p, String.valueOf(GameConstants.unitReserves[selectedUpgrade]),maxes[1]+16+1, tops[1]+16/2-3, 0);
			
			drawSprite(p,menuIcons,maxes[2],tops[2],0,128,16,16);
			TextDrawer.drawAligned(p, "+"+GameConstants.baseIncomes[selectedUpgrade],maxes[2]+16+1, tops[2], 0);
			TextDrawer.drawAligned(p, "-"+GameConstants.upkeepRates[selectedUpgrade],maxes[2]+16+1, tops[2]+16-6, 0);
		}
		
		if(screen==ratioMenu) {
			// Slider percentages are centred horizontally at fixed heights of 35 and 67 px.
			TextDrawer.drawText(p, screen.sliderValues[0]+"%", getWidth()/2-TextDrawer.measureText(screen.sliderValues[0]+"%")/2, 35);
			TextDrawer.drawText(p, screen.sliderValues[1]+"%", getWidth()/2-TextDrawer.measureText(screen.sliderValues[1]+"%")/2, 67);
		}
		
		if(screen==subMenu) {
			
			final int[] maxes=new int[]{8,8,64};
			final int[] tops=new int[]{80,96,88};
			
			// Text is centred on each 16 px icon: top + 8 − fontHeight/2.
			int height = p.getFontHeight();
			
			drawSprite(p,menuIcons,maxes[0],tops[0],0,64,16,16);
			p.drawString(GameState2.currentUnit().defenceMin+"-"+GameState2.currentUnit().defenceMax, maxes[0]+16+2, tops[0]+16/2-height/2, Graphics.TOP|Graphics.LEFT);
			
			drawSprite(p,menuIcons,maxes[1],tops[1],0,48,16,16);
			p.drawString(GameState2.currentUnit().attackMin+"-"+GameState2.currentUnit().attackMax, maxes[1]+16+2, tops[1]+16/2-height/2, Graphics.TOP|Graphics.LEFT);
			
			drawSprite(p,menuIcons,maxes[2],tops[2],0,112,16,16);
			p.drawString(""+GameState2.currentUnit().nextUpgradeCost(), maxes[2]+16+2, tops[2]+16/2-height/2, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Converts the ratio sliders' whole percentages back to fixed-point rates, for example 25 →
	 * toFixed(25)/100; other menus are ignored.
	 */
	public final void savePercentages(MenuScreen menu) {
		if(menu==ratioMenu) {
			GameState2.currentUnit().growthRate = EvtaNex.toFixed(ratioMenu.sliderValues[0])/100L;
			GameState2.currentUnit().decayRate = EvtaNex.toFixed(ratioMenu.sliderValues[1])/100L;
		}
	}
	
	/**
	 * The threshold choice is saved as unitLimit and the prefilled amounts recomputed. The pact
	 * menu's strategy is saved only if it closed with item 1 selected.
	 */
	public final void onMenuClosed(MenuScreen menu) {
		
		if(menu==infoMenu) {
			GameState2.currentUnit().unitLimit = infoMenu.selectedChoice[2];
			refreshInfoValues();
		} else if(menu==subMenu) {
			if(menu.selected==1) {
				GameState2.currentUnit().strategy = menu.selectedChoice[1];
			}
		}
	}
	
	/**
	 * Prefills the buy field (init) and sell field (init2) with the amounts that would bring
	 * capacity to the chosen threshold; choice 0 leaves both at 0.
	 */
	public final void refreshInfoValues() {
		int init = 0;
		int init2 = 0;
		
		switch(infoMenu.selectedChoice[2]) {
			case 0:
				init = 0;
				init2 = 0;
				break;
			case 1:
				init = GameState2.currentUnit().minThreshold - GameState2.currentUnit().capacity;
				init2 = GameState2.currentUnit().capacity - GameState2.currentUnit().minThreshold;
				break;
			case 2:
				init = GameState2.currentUnit().midThreshold - GameState2.currentUnit().capacity;
				init2 = GameState2.currentUnit().capacity - GameState2.currentUnit().midThreshold;
				break;
			case 3:
				init = GameState2.currentUnit().maxThreshold - GameState2.currentUnit().capacity;
				init2 = GameState2.currentUnit().capacity - GameState2.currentUnit().maxThreshold;
				break;
		}
		
		// Only one direction applies: with capacity 40 and midThreshold 60, buy is 20 and sell is
		// −20, which becomes 0.
		if(init<0) {
			init=0;
		}
		if(init2<0) {
			init2=0;
		}
		
		// cap the amount at what the funds can pay for
		if(GameState2.currentUnit().convertRounded(init,true)>GameState2.currentUnit().budget) {
			// Lowers the first value to what the funds can pay for at the current price: funds /
			// buyPrice, rounded.
			init=(int)EvtaNex.round(EvtaNex.divide(EvtaNex.toFixed(GameState2.currentUnit().budget),GameState2.buyPrice));
		}
		// Values are stored as text because the fields hold strings that are parsed again on
		// selection.
		infoMenu.inputValues[0]= String.valueOf(init);
		infoMenu.inputValues[1]= String.valueOf(init2);
	}
	
	/**
	 * Paints the open overlay, or else the page for menuState, then requests a garbage collection.
	 */
	public final void drawScreen(Painter p) {
		
		if(overlay!=null) {
			overlay.paint(p);
			return;
		}
		
		// Splash: the image centred on white. No later branch matches 600, so nothing else is
		// drawn.
		if(menuState==600) {
			Image image = loadCachedImage("/ojom.png");
			p.setColor(0xFFFFFF);
			p.fillRect(0, 0, getWidth(), getHeight());
			p.drawImage(image, getWidth()/2-image.getWidth()/2, getHeight()/2-image.getHeight()/2, 0);
		}
		
		// The start page is only the centred image and returns early.
		if(menuState==0) {
			Image image = loadCachedImage("/menu/start.png");
			p.drawImage(image, getWidth()/2-image.getWidth()/2, getHeight()/2-image.getHeight()/2, 0);
			return;
		}
		
		// Shared frame for the listed states: a background picture (or a header strip and plain
		// body on pages 200–202) and a footer strip cut from the sheet.
		if(menuState==1 || menuState==2 || menuState==3 || menuState==4 || menuState==5 || menuState==6 || menuState==7 || menuState==21 || menuState==30 || menuState==200
				|| menuState==201 || menuState==400 || menuState==202 || menuState==500) {
			if(menuState==5) {
				p.drawImage(loadCachedImage("/menu/loose.png"), 0, 0, 0);
			} else if(menuState==200 || menuState==201 || menuState==202) {
				drawSprite(p,menuBackground,0,0,headerRect[0],headerRect[1],headerRect[2],headerRect[3]);
				p.setColor(menuTextColor);
				p.fillRect(0, headerRect[3], getWidth(), getHeight()-headerRect[3]);
				p.setFont(menuFont);
				p.setColor(0);
				// Anchor 17 is Graphics.HCENTER|TOP, so the x given is the text's centre.
				p.drawString(header, getWidth()/2, 2, 17);
			} else {
				p.drawImage(loadCachedImage("/menu/statistics.png"), 0, 0, 0);
			}
			drawSprite(p,menuBackground,0,getHeight()-footerRect[3],footerRect[0],footerRect[1],footerRect[2],footerRect[3]);
			p.setFont(menuFont);
			p.setColor(0);
			// Ordinary pages show one left label; paged text shows back and forward labels, with
			// no left label on page 202.
			if(menuState!=200 && menuState!=201 && menuState!=202) {
				p.drawString(getString(20), getWidth()/4, getHeight()-12, 17);
			} else {
				if(menuState!=202) {
					p.drawString(getString(50), getWidth()/4, getHeight()-12, 17);
				}
				p.drawString(getString(30), getWidth()-getWidth()/4, getHeight()-12, 17);
			}
		}
		
		p.setFont(menuFont);
		p.setColor(0);
		
		// Two columns of icon and value rows 18 px apart; fractional values are shown ×100 as
		// percentages.
		if(menuState==1) {
			int x = 8;
			int y = 16;
			int height = p.getFontHeight();
			p.setColor(0xFFFFFF);
			drawSprite(p,menuIcons,x,y,0,144,16,16);
			p.drawString(String.valueOf(GameState2.currentUnit().level), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,80,16,16);
			p.drawString(EvtaNex.round(GameState2.currentUnit().ratio*100L)+"%", x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,112,16,16);
			p.drawString(EvtaNex.round(GameState2.currentUnit().weightA*100L)+"%", x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,96,16,16);
			p.drawString(EvtaNex.round(GameState2.currentUnit().weightB*100L)+"%", x+16+2, y+8-height/2, 0);
			int x2 = 80;
			int y2 = 16;
			drawSprite(p,menuIcons,x2,y2,16,128,16,16);
			p.drawString(EvtaNex.round(GameState2.currentUnit().weightC*100L)+"%", x2+16+2, y2+8-height/2, 0);
			y2+=18;
			drawSprite(p,menuIcons,x2,y2,16,144,16,16);
			p.drawString(EvtaNex.round(GameState2.currentUnit().weightD*100L)+"%", x2+16+2, y2+8-height/2, 0);
		}
		
		// Per-type income and maintenance are stacked as two short lines beside each icon.
		if(menuState==2) {
			int x = 8;
			int y = 16;
			p.setColor(0xFFFFFF);
			drawSprite(p,menuIcons,x,y,16,16,16,16);
			TextDrawer.drawAligned(p, "+"+GameState2.currentUnit().incomes[0], x+16+2, y+4-3, 0);
			TextDrawer.drawAligned(p, "-"+GameState2.currentUnit().maintenance[0], x+16+2, y+12-3, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,32,16,16);
			TextDrawer.drawAligned(p, "+"+GameState2.currentUnit().incomes[1], x+16+2, y+4-3, 0);
			TextDrawer.drawAligned(p, "-"+GameState2.currentUnit().maintenance[1], x+16+2, y+12-3, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,64,16,16);
			TextDrawer.drawAligned(p, "+"+GameState2.currentUnit().incomes[2], x+16+2, y+4-3, 0);
			TextDrawer.drawAligned(p, "-"+GameState2.currentUnit().maintenance[2], x+16+2, y+12-3, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,48,16,16);
			TextDrawer.drawAligned(p, "+"+GameState2.currentUnit().incomes[3], x+16+2, y+4-3, 0);
			TextDrawer.drawAligned(p, "-"+GameState2.currentUnit().maintenance[3], x+16+2, y+12-3, 0);
			int x2 = 64;
			int y2 = 16;
			drawSprite(p,menuIcons,x2,y2,0,32,16,16);
			TextDrawer.drawAligned(p, "+"+GameState2.currentUnit().baseIncome, x2+16+2, y2+8-3, 0);
			y2+=18;
			drawSprite(p,menuIcons,x2,y2,0,80,16,16);
			TextDrawer.drawAligned(p, "+"+GameState2.currentUnit().extraIncome, x2+16+2, y2+8-3, 0);
			y2+=18;
			drawSprite(p,menuIcons,x2,y2,0,64,16,16);
			TextDrawer.drawAligned(p, "-"+GameState2.currentUnit().baseCost, x2+16+2, y2+8-3, 0);
		}
		
		if(menuState==3) {
			int x = 8;
			int y = 16;
			int height = p.getFontHeight();
			p.setColor(0xFFFFFF);
			drawSprite(p,menuIcons,x,y,0,128,16,16);
			p.drawString(String.valueOf(GameState2.currentUnit().budget), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,0,96,16,16);
			p.drawString(String.valueOf(GameState2.currentUnit().capacity), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,0,144,16,16);
			p.drawString(String.valueOf(GameState2.currentUnit().level), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,0,16,16);
			p.drawString(String.valueOf(GameState2.currentUnit().reserve), x+16+2, y+8-height/2, 0);
			int x2 = 80;
			int y2 = 16;
			drawSprite(p,menuIcons,x2,y2,16,80,16,16);
			p.drawString(EvtaNex.round(GameState2.currentUnit().ratio*100L)+"%", x2+16+2, y2+8-height/2, 0);
			y2+=18;
			drawSprite(p,menuIcons,x2,y2,0,16,16,16);
			p.drawString(EvtaNex.round(GameState2.marketRate*100L)+"%", x2+16+2, y2+8-height/2, 0);
		}
		
		if(menuState==4) {
			// Year shown in the title is 1500 plus the cycle count, for example cycle 3 → 1503.
			// The title uses the stage held before this turn.
			int year = 1500 + GameState2.cycle;
			int x = 8;
			int y = 34;
			int height = p.getFontHeight();
			p.setColor(0xFFFFFF);
			drawWrappedText(p, formatMessage(getString(7185),
					new String[]{formatMessage(getString(7180), new String[]{getString(500+GameState2.currentUnit().previousStage), GameState2.currentUnit().name, GameState2.currentUnit().secondaryName}),
					String.valueOf(year)}), getWidth()/2, 4, 17);
			drawSprite(p,menuIcons,x,y,0,128,16,16);
			// Positive deltas get an explicit '+'; zero and negative values print as they are.
			p.drawString(GameState2.currentUnit().budgetChange>0 ? "+"+GameState2.currentUnit().budgetChange
					: String.valueOf(GameState2.currentUnit().budgetChange), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,0,144,16,16);
			p.drawString(GameState2.currentUnit().levelDelta>0 ? "+"+GameState2.currentUnit().levelDelta
					: String.valueOf(GameState2.currentUnit().levelDelta), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,0,96,16,16);
			p.drawString(GameState2.currentUnit().capacityDelta>0 ? "+"+GameState2.currentUnit().capacityDelta
					: String.valueOf(GameState2.currentUnit().capacityDelta), x+16+2, y+8-3, 0);
			y+=18;
			// Names the unit whose turn comes next.
			drawWrappedText(p, replacePlaceholders(getString(7360), GameState2.units[GameState2.findNext(false, false)].name), getWidth()/2, y, 17);
		}
		
		if(menuState==5) {
			p.setColor(0xFFFFFF);
			// The title's returned bottom is where the stop-reason line starts; reasons other than
			// 0 and 1 add nothing.
			int y = drawWrappedText(p,
					replacePlaceholders(getString(7390),
					formatMessage(getString(7180),
					new String[]{getString(500+stopped.stage), stopped.name, stopped.secondaryName})), getWidth()/2,
					20, 17);
			switch(stopped.stopReason) {
				case 0:
					drawWrappedText(p, getString(7370), getWidth()/2, y, 17);
					break;
				case 1:
					drawWrappedText(p, getString(7380), getWidth()/2, y, 17);
					break;
				default:
					break;
			}
		}
		
		if(menuState==6) {
			p.setColor(0xFFFFFF);
			drawWrappedText(p, replacePlaceholders(getString(7400), formatMessage(getString(7180), new String[]{getString(500+winner.stage), winner.name, winner.secondaryName})),
					getWidth()/2, 20, 17);
		}
		
		if(menuState==7) {
			p.setColor(0xFFFFFF);
			drawWrappedText(p, replacePlaceholders(getString(7410), formatMessage(getString(7180), new String[]{getString(500+promoted.stage), promoted.name, promoted.secondaryName})),
					getWidth()/2, 20, 17);
		}
		
		// menuSelection has already been moved to a unit with a partner before this state is
		// drawn.
		if(menuState==21) {
			GameState unit = GameState2.units[menuSelection];
			GameState ally = unit.partner;
			p.setColor(0xFFFFFF);
			int y = drawWrappedText(p, formatMessage(getString(7420), new String[]{unit.name, ally.name}), getWidth()/2, 8, 17);
			y += 8;
			// A successful pact shows one of four messages picked by the unit's strategy, with the
			// transferred amount; a failed one shows 7470.
			if(unit.succeeded) {
				switch(unit.strategy) {
					case 0:
						drawWrappedText(p, formatMessage(getString(7430), new String[]{unit.name, String.valueOf(unit.transferred)}), getWidth()/2, y, 17);
						break;
					case 1:
						drawWrappedText(p, formatMessage(getString(7440), new String[]{unit.name, String.valueOf(unit.transferred)}), getWidth()/2, y, 17);
						break;
					case 2:
						drawWrappedText(p, formatMessage(getString(7450), new String[]{unit.name, String.valueOf(unit.transferred)}), getWidth()/2, y, 17);
						break;
					case 3:
						drawWrappedText(p, formatMessage(getString(7460), new String[]{unit.name, String.valueOf(unit.transferred)}), getWidth()/2, y, 17);
						break;
					default:
						break;
				}
			} else {
				drawWrappedText(p, getString(7470), getWidth()/2, y, 17);
			}
		}
		
		if(menuState==30) {
			p.setColor(0xFFFFFF);
			int x = 8;
			int y = 50;
			int height = p.getFontHeight();
			drawWrappedText(p, getString(7480), getWidth()/2, 8, 17);
			drawSprite(p,menuIcons,x,y,16,16,16,16);
			// Deficits are stored as negative amounts and shown negated.
			p.drawString(String.valueOf(-GameState2.currentUnit().deficits[0]), x+16+2, y+8-height/2, 0);
			y+=18;
			drawSprite(p,menuIcons,x,y,16,32,16,16);
			p.drawString(String.valueOf(-GameState2.currentUnit().deficits[1]), x+16+2, y+8-height/2, 0);
			int x2 = 64;
			int y2 = 50;
			drawSprite(p,menuIcons,x2,y2,16,48,16,16);
			p.drawString(String.valueOf(-GameState2.currentUnit().deficits[2]), x2+16+2, y2+8-height/2, 0);
			y2+=18;
			drawSprite(p,menuIcons,x2,y2,16,64,16,16);
			p.drawString(String.valueOf(-GameState2.currentUnit().deficits[3]), x2+16+2, y2+8-height/2, 0);
		}
		
		if(menuState==40) {
			p.setColor(0xFFFFFF);
			ItemStats.drawItemInfo(p, GameState2.currentUnit(), itemID);
		}
		
		if(menuState==200) {
			p.setColor(0);
			// Draws the current page of at most 8 lines at 10 px spacing.
			drawStrings(p, fullText[textPage], 8, 20, 0);
		}
		
		if(menuState==201) {
			int y = 20;
			int x = 8;
			// Vertical offset that centres a text line on a 16 px icon.
			int offset = 8-p.getFontHeight()/2;
			System.out.println(offset);
			p.setColor(0);
			// Each of the four pages lists five icon/label rows, matching helpLength 4.
			if(textPage==0) {
				drawSprite(p,menuIcons,x,y,0,16,16,16);
				p.drawString(getString(7350), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,32,16,16);
				p.drawString(getString(480), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,80,16,16);
				p.drawString(getString(490), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,64,16,16);
				p.drawString(getString(390), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,48,16,16);
				p.drawString(getString(380), x+16+2, y+offset, 0);
				y+=18;
			} else if(textPage==1) {
				drawSprite(p,menuIcons,x,y,0,96,16,16);
				p.drawString(getString(220), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,160,16,16);
				p.drawString(getString(7500), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,112,16,16);
				p.drawString(getString(7580), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,128,16,16);
				p.drawString(getString(225), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,0,144,16,16);
				p.drawString(getString(251), x+16+2, y+offset, 0);
				y+=18;
			} else if(textPage==2) {
				drawSprite(p,menuIcons,x,y,16,0,16,16);
				p.drawString(getString(230), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,16,16,16);
				p.drawString(getString(440), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,32,16,16);
				p.drawString(getString(450), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,64,16,16);
				p.drawString(getString(7330), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,48,16,16);
				p.drawString(getString(7340), x+16+2, y+offset, 0);
				y+=18;
			} else if(textPage==3) {
				drawSprite(p,menuIcons,x,y,16,80,16,16);
				p.drawString(getString(7260), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,112,16,16);
				p.drawString(getString(7270), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,96,16,16);
				p.drawString(getString(7280), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,128,16,16);
				p.drawString(getString(7290), x+16+2, y+offset, 0);
				y+=18;
				drawSprite(p,menuIcons,x,y,16,144,16,16);
				p.drawString(getString(7300), x+16+2, y+offset, 0);
				y+=18;
			}
		} else if(menuState==202) {
			int y = 20;
			int lineHeight = 9;
			int x = 4;
			String[] lines = new String[5];
			lines[0] = getString(7510);
			// Each type line joins price, reserve, base income and upkeep with '/', taken from the
			// same GameConstants arrays as the upgrade menu.
			lines[1] = getString(7530)+": "+GameConstants.unitPrices[0]+"/"+GameConstants.unitReserves[0]
					+"/"+GameConstants.baseIncomes[0]+"/"+GameConstants.upkeepRates[0];
			lines[2] = getString(7540)+": "+GameConstants.unitPrices[1]+"/"+GameConstants.unitReserves[1]
					+"/"+GameConstants.baseIncomes[1]+"/"+GameConstants.upkeepRates[1];
			lines[3] = getString(7550)+": "+GameConstants.unitPrices[2]+"/"+GameConstants.unitReserves[2]
					+"/"+GameConstants.baseIncomes[2]+"/"+GameConstants.upkeepRates[2];
			lines[4] = getString(7560)+": "+GameConstants.unitPrices[3]+"/"+GameConstants.unitReserves[3]
					+"/"+GameConstants.baseIncomes[3]+"/"+GameConstants.upkeepRates[3];
			for(int c=0;c<lines.length;c++) {
				TextDrawer.drawAligned(p, lines[c], x, y, 0);
				y+=lineHeight;
			}
			// The closing note is wrapped at 23 characters below the five lines.
			drawWrappedLabel(p, getString(7570), x, y, 0);
		}
		
		if(menuState==400) {
			p.setColor(0xFFFFFF);
			drawWrappedText(p, alertMessage, getWidth()/2, 20, 17);
		}
		
		if(menuState==500) {
			int y = 4;
			int x = getWidth()/2;
			int step = 10;
			p.setColor(0xFFFFFF);
			p.drawString(getString(7610), x, y, 17);
			y+=step;
			p.drawString(getString(7620), x, y, 17);
			y+=step+step/2;
			p.drawString(getString(7630), x, y, 17);
			y+=step;
			p.drawString(getString(7640), x, y, 17);
			y+=step+step/2;
			p.drawString(getString(7650), x, y, 17);
			y+=step;
			p.drawString(getString(7660), x, y, 17);
			y+=step+step/2;
			p.drawString(getString(7670), x, y, 17);
			y+=step;
			p.drawString(getString(7680), x, y, 17);
		}
		System.gc();
	}
	
	/**
	 * An open overlay takes the key. On pages 200–202 keys turn pages; on any other page a key
	 * moves to the next page or menu.
	 */
	public final void keyPressed(int key) {
		
		if(overlay!=null) {
			overlay.processKey(key);
			return;
		}
		
		if(menuState!=200 && menuState!=201 && menuState!=202) {
			
			switch(menuState)
			{
			case 0:
			case 600:
				break;
			// Ends the current unit's turn. The ally marker is reset, the unit's end state is
			// checked (game over before promotion), an item is equipped, and play moves to the
			// next unit.
			case 4:
				menuSelection=-100;
				
				if(GameState2.currentUnit().isGameOver()) {
					menuState = 5;
					stopped=GameState2.currentUnit();
				} else if(GameState2.currentUnit().stageAdvanced) {
					menuState = 7;
					promoted=GameState2.currentUnit();
				}
				
				ItemStats.equipIntoFreeSlot(GameState2.currentUnit(),templates);
				
				GameState2.selectNext(false, false);
				gameMenu.titleText = GameState2.currentUnit().name;
				// Syncs the menus to the unit that now has the turn.
				infoMenu.selectedChoice[2] = GameState2.currentUnit().unitLimit;
				// The turn ends once the new current unit is the first human still playing: pending
				// actions then run, ally results are shown if any, and the turn counter moves on.
				if(GameState2.activeUnit==GameState2.findFirst(false, false)) {
					// A true result means ally results exist: the first unit with a partner is
					// shown, unless a stop or promotion page is already pending, which then leads
					// to state 21 through menuSelection.
					if(GameState2.runPendingActions()) {
						for(int p=0;p<GameState2.units.length;p++) {
							if(GameState2.units[p].partner!=null) {
								menuSelection = p;
								break;
							}
						}
						if(menuState!=5 && menuState!=7) {
							menuState = 21;
						}
					}
					GameState2.advanceTurn();
				}
				
				// With no page pending the game menu reopens for the next unit.
				if(menuState!=4) {
					repaint();
				} else {
					setOverlay(gameMenu);
				}
				break;
				
			// After a stop, the game either ends (all finished, save deleted), declares a winner,
			// shows pending ally results, or returns to the game menu.
			case 5:
				if(GameState2.allFinished()) {
					this.mainMenu.rightText = getString(90);
					GameState2.deleteSave();
					setOverlay(this.mainMenu);
				} else {
					winner = GameState2.findWinner();
					if(winner!=null) {
						menuState = 6;
						GameState2.deleteSave();
						repaint();
					} else {
						if(menuSelection!=-100) {
							menuState = 21;
							repaint();
						} else {
							setOverlay(gameMenu);
						}
					}
				}
				break;
			case 6:
				setOverlay(this.mainMenu);
				break;
			case 7:
				
				// Promotion to the last stage counts as a win.
				if(promoted.isMaxStage()) {
					menuState = 6;
					winner = promoted;
					repaint();
				} else {
					if(menuSelection!=-100) {
						menuState = 21;
						repaint();
					} else {
						setOverlay(gameMenu);
					}
				}
				break;
			case 21:
				// move on to the next unit that has an ally
				do {
					// Example with four units whose partners are at 1 and 3: from 1 the search
					// skips 2 and shows 3; the next press reaches 4, leaves the loop, and the
					// check below resets the marker.
					menuSelection++;
					if(menuSelection>=GameState2.units.length) {
						GameState2.clearPendingActions();
						setOverlay(gameMenu);
						break;
					}
				} while(GameState2.units[menuSelection].partner==null);
				// Pending actions are cleared once every ally result has been shown.
				if(menuSelection>=GameState2.units.length) {
					menuSelection=-100;
					GameState2.clearPendingActions();
					setOverlay(gameMenu);
				} else {
					repaint();
				}
				break;
			case 30:
				setOverlay(storeMenu);
				break;
			// Shows the chosen item's page; the advance itself happens on this key press.
			case 40:
				// Advances with the item picked earlier. A coded signal here is ignored, and the
				// turn summary is shown in every case.
				try {
					GameState2.currentUnit().advance(itemID);
				} catch(CodedSignal brk) {
					;
				}
				menuState = 4;
				itemID=-1;
				repaint();
				break;
			// Alerts return to the menu that raised them.
			case 400:
				setOverlay(menuRevert);
				break;
			case 500:
				setOverlay(this.mainMenu);
				break;
			// Other pages, such as statistics 1–3, return to the game menu.
			default:
				setOverlay(gameMenu);
				break;
			}
		} else {
			// Next-page keys wrap forward: with three story pages, page index 2 goes to 0.
			if(key==-20001 || key==-4 || key==-2 || key==KEY_NUM8 || key==KEY_NUM6) {
				textPage++;
				if((menuState==200 && textPage>=fullText.length) || (menuState==201 && textPage>=helpLength) || (menuState==202 && textPage>=tipLength)) {
					textPage=0;
				}
			} else if(key==-3 || key==-1 || key==KEY_NUM2 || key==KEY_NUM4) {
				// Previous-page keys wrap backward to the last page of the current view.
				textPage--;
				if(textPage<0) {
					if(menuState==200) {
						textPage=fullText.length-1;
					} else if(menuState==201) {
						textPage=helpLength-1;
					} else if(menuState==202) {
						textPage=tipLength-1;
					}
				}
			} else if(key==-20002) {
				// The right soft key leaves the paged view for the main menu.
				setOverlay(this.mainMenu);
			}
			
			// Page 202 keeps a fixed title; the others show "(page/total)", for example "(2/4)" on
			// the second page of state 201.
			if(menuState==202) {
				switch(textPage) {
				case 0:
					header = getString(96);
					break;
				default:
					break;
				}
			} else {
				header = getString(3002)+" ("+(textPage+1)+"/"+(menuState==200?fullText.length:helpLength)+")";
			}
			repaint();
		}
	}	
	
	/**
	 * Repeated keys go to the overlay's onKey rather than processKey; without an overlay they act
	 * as presses.
	 */
	public final void keyRepeated(int key) {
		
		if(overlay!=null) {
			overlay.onKey(key);
		} else {
			keyPressed(key);
		}
	}
	
	/**
	 * Marks the new overlay dirty so it repaints fully; null hands painting back to the menuState
	 * page.
	 */
	public final void setOverlay(MenuScreen screen) {
		overlay = screen;
		if(overlay!=null) {
			overlay.dirty=true;
		}
		repaint();
	}
	
	/**
	 * Clips to the destination cell and draws the whole sheet shifted so the source region lands
	 * there. For example, icon (16,80) drawn at (8,34) places the sheet at (−8,−46). The clip is
	 * then reset to the menu canvas size.
	 */
	public final static void drawSprite(Painter graph, Image image, int xDestination, int yDestination, int xSource, int ySource, int width, int height)
	{
		graph.setClip(xDestination,yDestination,width,height);
		graph.drawImage(image,xDestination-xSource,yDestination-ySource,Graphics.LEFT|Graphics.TOP);
		graph.setClip(0,0,Kaiser.mMenu.getWidth(),Kaiser.mMenu.getHeight());
	}
	
	/**
	 * Returns null and prints the name when the resource cannot be loaded.
	 */
	public final static Image loadImage(String filename)
	{
		Image bar=null;
		
		try
		{
			bar=Image.createImage(filename);
		}
		
		catch(Exception e)
		{
			System.out.println("Couldn't load "+filename);
		}
		
		return bar;
	}
	
	/**
	 * Wraps at 23 characters and steps down by smallLineHeight (7 px) per line; returns the y just
	 * below the last line.
	 */
	public final static int drawWrappedLabel(Painter graph, String text, int x, int y, int anchor)
	{
		final int bottom=drawLines(graph, wrapText(text,23), x, y, anchor);
		
		System.gc();
		return bottom;
	}
	
	/**
	 * Wraps at 20 characters and steps down by bigLineHeight (10 px) per line using
	 * graph.drawString; returns the y just below the last line.
	 */
	public final static int drawWrappedText(Painter graph, String text, int x, int y, int anchor)
	{
		final int bottom=drawStrings(graph, wrapText(text,20), x, y, anchor);
		
		System.gc();
		return bottom;
	}
	
	/**
	 * Draws each line with TextDrawer 7 px apart and returns the y after the last line.
	 */
	public final static int drawLines(Painter graph, String[] finalText, int x, int y, int alignment)
	{
		for(int c=0; c<finalText.length; c++ )
		{
			TextDrawer.drawAligned(graph, finalText[c], x, y, alignment);
			y+=smallLineHeight;
		}
		
		return y;
	}
	
	/**
	 * Draws each line with the device font 10 px apart and returns the y after the last line.
	 */
	public final static int drawStrings(Painter graph, String[] finalText, int x, int y, int alignment)
	{
		for(int c=0; c<finalText.length; c++)
		{
			graph.drawString(finalText[c], x, y, alignment);
			y+=bigLineHeight;
		}
		
		return y;
	}
	
	/** Splits text into lines at spaces; '~' marks an optional hyphenation point. */
	public final static String[] wrapText(String text, int maxSize)
	{
		// line is where the current output line starts, width is the last accepted break (a space
		// or '~'), and edging is the next space found.
		int width=0,line=0,edging;
		
		boolean dash;
		
		Vector lines=new Vector();
		
		StringBuffer buffer;
		
		// The added space ensures the last word ends at a space like every other word.
		String input=text+" ";
		
		do {
			dash=false;
			
			// Extends the line one word at a time until the next space would pass maxSize
			// characters from its start.
			for(; width <= input.length(); width = edging) {
				edging = input.indexOf(' ',width+1);

				if( edging-line> maxSize) {
					// If no break fits (a single word longer than maxSize), the whole word is
					// taken as one line.
					if(width <= line) {
						width = edging;
					}
					
					// A '~' past the last break that still fits becomes the break, marked with a
					// dash.
					int t = input.indexOf('~',width+1);
					if(t-line<=maxSize && t >= 0) {
						dash=true;
						width=t;
					}
					
					break;
					
				}
				// No spaces remain, so the rest of the text ends this line.
				if(edging < 0) {
					width = input.length()-1;
					break;
				}
			}
		
			// Example with maxSize 7 and "aaa bbb ccc": the space at 11 is too far, so the first
			// line ends at the space at 7 and gives "aaa bbb"; the second line is "ccc".
			buffer = new StringBuffer(input.substring(line,width+1).trim());
				
			// When breaking at '~', the substring ends with that '~', which is turned into '-'.
			if(dash) {
				buffer.setCharAt(buffer.length()-1,'-');
			}
			
			// Every other '~' in the line is dropped.
			for(int p=0;p<buffer.length();p++) {
				if(buffer.charAt(p) == '~') {
					buffer.deleteCharAt(p);
					p--;
				}
			}
			
			lines.addElement(buffer.toString());
			// The next line starts after the break character.
			line = width+1;
		
		} while(line<input.length() && width < input .length());
		
		String[] finalText=new String[lines.size()];
		
		lines.copyInto(finalText);
		
		buffer = null;
		input = null;
		lines = null;
		System.gc();
		
		return finalText;
	}
	
	public final static String[][] splitPages(final String text, int maxWidth, int maxHeight) {
		
		String[] finalText=wrapText(text,maxWidth);
		
		// Page count is the line count divided by maxHeight, rounded up: 19 lines at 8 per page
		// gives 3 pages.
		String[][] y = new String[finalText.length/maxHeight + (finalText.length%maxHeight!=0?1:0)][];
		
		for(int p=0;p<y.length;p++) {
			int userow = maxHeight;
			// The last page holds only the remaining lines, for example 3 of the 19.
			if(p*maxHeight+userow>finalText.length) {
				userow = finalText.length-p*maxHeight;
			}
			y[p]=new String[userow];
			for(int sp=0;sp<userow;sp++) {
				y[p][sp]=finalText[p*maxHeight+sp];
			}
		}
		
		return y;
	}
	
	/** Looks up a string by id, loading the table from /strings.bin on first use. */
	public final static String getString(int ID)
	{
		// Loads once: a short count, then count pairs of a short id and a UTF string.
		if(stringIds==null)
		{
			DataInputStream keyReader=null;
			try
			{
				// Absolute resource path from the jar root.
				keyReader=new DataInputStream(("").getClass().getResourceAsStream("/strings.bin"));
				
				short count=keyReader.readShort();
				stringIds=new short[count];
				stringTexts=new String[count];
				
				for(int p=0;p<count;p++)
				{
					stringIds[p]=keyReader.readShort();
					stringTexts[p]=keyReader.readUTF();
				}
				
				keyReader.close();
				keyReader=null;
				System.gc();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				try
				{
					keyReader.close();
				}
				catch(IOException closing)
				{
					;
				}
			}
			
		}
		
		// Linear search by id; an id not in the table returns null.
		for(int b=0;b<stringIds.length;b++)
		{
			if(stringIds[b]==ID)
				return stringTexts[b];
		}
	
		return null;
	}
	
	public static final Image loadCachedImage(String fileName)
	{
		// Asking again for the cached path returns the same image without reloading.
		if(fileName.equals(imageName))
		{
			return imageCache;
		}
		
		// The previous image is released and a collection requested before the new load. A failed
		// load caches null under the new name.
		imageName=fileName;
		imageCache=null;
		System.gc();
		try {Thread.sleep(10L);} catch(InterruptedException ie){}
		imageCache=loadImage(fileName);
		
		return imageCache;
	}
	
	/**
	 * Formats the number in decimal and substitutes it for each '%'.
	 */
	public static final String formatNumber(String s, long number) {
		return replacePlaceholders(s,String.valueOf(number));
	}
	
	/** Replaces each '%' with the value; "%%" yields a literal '%'. */
	public static final String replacePlaceholders(String text, String value)
	{
		StringBuffer format = new StringBuffer(text);
		
		for(int p=0;p<format.length();p++)
		{
			if(format.charAt(p)=='%')
			{
				// Deleting the first '%' of a pair lets the loop's increment step over the second,
				// so it stays literal: "50%% of %" with "7" gives "50% of 7".
				if(p+1<format.length() && format.charAt(p+1)=='%')
				{
					format.deleteCharAt(p);
				}
				else
				{
					format.deleteCharAt(p);
					format.insert(p,value);
					// Moves past the inserted value, so a '%' inside it is not expanded again.
					p+=value.length()-1;
				}
			}
		}
		
		return format.toString();
	}
	
	/** Replaces "%0".."%9" with the matching values; "%%" yields a literal '%'. */
	public static final String formatMessage(String format, String[] values)
	{
		StringBuffer buffer=new StringBuffer(format);
		
		// Stops one short of the end, so a trailing lone '%' is kept as it is.
		for(int p=0; p<buffer.length()-1; p++)
		{
			if(buffer.charAt(p)=='%')
			{
				if(buffer.charAt(p+1)=='%')
				{
					buffer.deleteCharAt(p);
				}
				else
				{
					// A '%' followed by a non-digit, or by a digit past the end of values, is left
					// unchanged; "%0 of %1" with {"A","B"} gives "A of B".
					int index=buffer.charAt(p+1)-'0';
					
					if(index>=0 && index<values.length)
					{
						buffer.delete(p,p+2);
						buffer.insert(p,values[index]);
						// Skips the inserted value so '%' inside it is not expanded.
						p+=values[index].length()-1;
					}
				}
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Package-level access to a canvas's private page state.
	 */
	static final int getMenuState(MainMenuCanvas canvas) {
		return canvas.menuState;
	}
	
	/**
	 * Sets the page directly, without repainting, and returns the new state.
	 */
	static final int setMenuState(MainMenuCanvas canvas, int state) {
		canvas.menuState = state;
		return state;
	}
	
	/**
	 * Gives package code the canvas's private main menu.
	 */
	static final MenuScreen getMainMenu(MainMenuCanvas canvas) {
		return canvas.mainMenu;
	}
}
