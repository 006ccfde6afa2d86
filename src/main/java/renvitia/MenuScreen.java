/*
 * Draws and drives a scrolling list menu whose rows are buttons, sliders, numeric or text fields,
 * or option pickers, as chosen per row in itemTypes. The constructor sizes parallel per-row arrays
 * to numItems. paint draws the background, header, footer, title and softkey texts and the visible
 * rows from scrollOffset, then lets the canvas draw over them. processKey moves the selection with
 * wraparound and scrolling, changes slider and option values, edits text, and always passes the
 * key on to canvas.onMenuSelection. Text rows of type 3 use multitap entry whose timing and shift
 * state are static and so shared by every screen.
 */
package renvitia;

import app.evtanex.EvtaNex;
import javax.microedition.lcdui.Image;

/**
 * Basisimplementierung für eine geschickt gelayoutete Liste von Elementen, welche zwischen
 * gewissen Menupunkten uebergangsbildhaft wechselt.
 */
public class MenuScreen {



	/**
	 * Each rect is {srcX, srcY, width, height} on spriteSheet, as passed to drawSprite.
	 */
	public int[] headerRect;
	public int[] footerRect;
	public int[] sliderRect;
	public int[] inputRect;
	public int[] cursorRect;
	public int[] optionRect;



	public int sliderColor;
	public int backgroundColor;

	public String[] items;

	public String titleText;
	public String leftText;
	public String rightText;

	public MainMenuCanvas canvas;

	public Image spriteSheet;
	public int listTop;
	public int rowHeight;
	public int visibleRows;

	/**
	 * processKey keeps scrollOffset <= selected < scrollOffset + visibleRows.
	 */
	public int selected = 0;
	public int scrollOffset = 0;

	//needs type and value
	//item kinds: 0 plain button, 1 slider, 2 numeric textfield, 3 textfield, 4 option
	public int[] itemTypes;
	public int[] sliderValues;
	public String[] inputValues;
	/**
	 * True means the next digit replaces the field's text instead of adding to it; set on
	 * construction and when the row is left.
	 */
	public boolean[] init_textfield;
	public int[] selectedChoice;
	public String[][] choices;

	String backgroundPath;
	
	/**
	 * Cleared at the end of paint; nothing in this class sets it again.
	 */
	public boolean dirty = true;
	
	public MenuScreen(Image spriteSheet, String bgPath, int[] header, int[] footer, int[] cursor, int[] input, int[] slider, int[] option, int bgColor, int sliderCol, int numItems, int itemHeight,
			int visibleRows, MainMenuCanvas menuCanvas, String title, String left, String right, int listTop) {
		// items start as null and every row as a plain button; callers fill items and set types,
		// and type 4 rows need choices[i] before they are painted.
		this.items = new String[numItems];
		this.rowHeight = itemHeight;
		this.spriteSheet = spriteSheet;
		this.headerRect = header;
		this.footerRect = footer;
		this.cursorRect = cursor;
		this.inputRect = input;
		this.sliderRect = slider;
		this.optionRect = option;

		this.backgroundColor = bgColor;
		this.sliderColor = sliderCol;
		this.backgroundPath = bgPath;
		
		this.visibleRows = visibleRows;
		this.canvas = menuCanvas;
		
		this.titleText = title;
		this.leftText = left;
		this.rightText = right;

		//alloc space
		this.itemTypes = new int[numItems];
		this.sliderValues = new int[numItems];
		this.inputValues = new String[numItems];
		this.selectedChoice = new int[numItems];
		this.choices = new String[numItems][];
		this.init_textfield = new boolean[numItems];
		
		//set default values
		for (int i = 0; i < numItems; i++) {
			this.itemTypes[i] = 0;
			this.sliderValues[i] = 0;
			// Empty rather than null so the length checks in processKey can run on any row.
			this.inputValues[i] = "";
			this.selectedChoice[i] = 0;
			this.init_textfield[i] = true;
		}

		this.listTop = listTop;
	}

	public final void paint(Painter p) {
		// With no background image the screen is filled with backgroundColor.
		if (backgroundPath == null) {
			p.setColor(backgroundColor);
			p.fillRect(0, 0, Kaiser.mMenu.getWidth(), Kaiser.mMenu.getHeight());
		} else {
			p.drawImage(MainMenuCanvas.loadCachedImage(backgroundPath), 0, 0, 0);
		}

		MainMenuCanvas.drawSprite(p, spriteSheet, 0, 0, headerRect[0], headerRect[1], headerRect[2], headerRect[3]);
		// The footer sits flush with the bottom, using its sprite height.
		MainMenuCanvas.drawSprite(p, spriteSheet, 0, Kaiser.mMenu.getHeight() - footerRect[3], footerRect[0], footerRect[1], footerRect[2], footerRect[3]);

		p.setFont(MainMenuCanvas.menuFont);
		p.setColor(0x000000);

		if (titleText != null)
			p.drawString(titleText, Kaiser.mMenu.getWidth() / 2, 2, 17);
		if (leftText != null)
			p.drawString(leftText, Kaiser.mMenu.getWidth() / 4, Kaiser.mMenu.getHeight() - 12, 17);
		if (rightText != null)
			p.drawString(rightText, Kaiser.mMenu.getWidth() - Kaiser.mMenu.getWidth() / 4, Kaiser.mMenu.getHeight() - 12, 17);

		p.setFont(MainMenuCanvas.menuFont);
		p.setColor(0xffffff);
		
		// Shows at most visibleRows rows; e.g. 10 items, 4 visible and scrollOffset 3 draw rows 3
		// to 6 at listTop plus 0 to 3 row heights.
		for (int i = scrollOffset; i < items.length && i < scrollOffset + visibleRows; i++) {
			//x
			final int x = 0;
			//y
			final int y = listTop + ((i - scrollOffset) * rowHeight);

			//draw highlight
			if (i == selected) {
				MainMenuCanvas.drawSprite(p, spriteSheet, x, y, cursorRect[0], cursorRect[1], cursorRect[2], cursorRect[3]);
			}

			//draw plain button with text
			if (itemTypes[i] == 0) {
				//draw button text
				p.drawString(items[i], (Kaiser.mMenu.getWidth() / 2),
						listTop + ((i - scrollOffset) * rowHeight) + (rowHeight / 2), 3);

				//draw slider button
			} else if (itemTypes[i] == 1) {
				final int px = Kaiser.mMenu.getWidth() / 2;
				int py = listTop + ((i - scrollOffset) * rowHeight);
				
				//draw slider image
				MainMenuCanvas.drawSprite(p, spriteSheet, px - (sliderRect[2] / 2), py + 17, sliderRect[0], sliderRect[1],
						sliderRect[2], sliderRect[3]);
				py++;

				//draw slider label
				p.setColor(0xFFFFFF);
				p.setFont(MainMenuCanvas.menuFont);
				p.drawString(items[i], px, py + 4, 17);

				//draw slider filled color
				p.setColor(sliderColor);

				final int posX = px - (MainMenuCanvas.scrollRect[2] / 2) + 1;
				// Fill width is the 0..100 slider value as a share of the scroll bar's inner
				// width; e.g. 50 on a 102-pixel bar fills 50 pixels.
				final int width = (int) EvtaNex.round( (EvtaNex.toFixed( sliderValues[i] ) / 100) * (MainMenuCanvas.scrollRect[2] - 2));
				final int height = MainMenuCanvas.scrollRect[3] - 2;
				
				p.fillRect(posX, py + 17, width, height);
			
			//draw textfield
			} else if (itemTypes[i] == 2 || itemTypes[i] == 3) {
				final int px = Kaiser.mMenu.getWidth() / 2;
				final int py = listTop + ((i - scrollOffset) * rowHeight);
				
				//draw input field image
				MainMenuCanvas.drawSprite(p, spriteSheet, px - (inputRect[2] / 2), py + 16, inputRect[0], inputRect[1],
						inputRect[2], inputRect[3]);
				
				//draw button text
				p.drawString(items[i], px, py + 5, 17);
				
				//draw user input
				p.drawString(inputValues[i], px, py + 18, 17);
			
			} else if (itemTypes[i] == 4) {
				final int px = Kaiser.mMenu.getWidth() / 2;
				final int py = listTop + ((i - scrollOffset) * rowHeight);
				
				//draw option image
				MainMenuCanvas.drawSprite(p, spriteSheet, px - (optionRect[2] / 2), py + 16, optionRect[0], optionRect[1],
						optionRect[2], optionRect[3]);
				
				//draw button text
				p.drawString(items[i], px, py + 5, 17);
				
				//draw user input = selected option item
				if (choices != null)
					p.drawString(choices[i][selectedChoice[i]], px, py + 18, 17);
				
			}
		}

		// The canvas draws over the finished list before the screen is marked clean.
		canvas.paintMenuScreen ( this, p);
		
		dirty = false;
	}

	/**
	 * Handles a key: navigation, slider and option changes, text input and deletion,
	 * then passes the key on to the canvas.
	 */
	public final void processKey(int keyCode) {
		// A key that moves to another row is not typed into that row.
		final int row = selected;

		//handle navigation keys; in a textfield the digit keys are kept for typing
		if ((itemTypes[selected] == 2 || itemTypes[selected] == 3)
				&& (keyCode == '2' || keyCode == '8' || keyCode == '4' || keyCode == '6')) {

		} else if (keyCode == -1 || keyCode == '2') {
			// Leaving a row marks its field fresh, and the view scrolls up when the selection
			// moves above it.
			if (selected - 1 >= 0) {
				init_textfield[selected] = true;
				selected--;
				if (selected - scrollOffset < 0) {
					scrollOffset--;
				}
			} else {
				// Wraps from the top to the last row with the view scrolled so it sits at the
				// bottom; e.g. 10 items and 4 visible give scrollOffset 6, and fewer items than
				// rows give 0.
				selected = items.length - 1;
				scrollOffset = items.length - visibleRows;
				if (scrollOffset < 0)
					scrollOffset = 0;
			}
		} else if (keyCode == -2 || keyCode == '8') {
			if (selected + 1 < items.length) {
				init_textfield[selected] = true;
				selected++;
				if (selected - scrollOffset >= visibleRows) {
					scrollOffset++;
				}
			} else {
				// Wraps from the last row back to the first.
				selected = 0;
				scrollOffset = 0;
			}

			//decreasing slider
		} else if (keyCode == -3 || keyCode == '4') {
			// Left lowers a slider or a choice index, whichever is above zero; slider changes are
			// reported through savePercentages and choice changes through onMenuClosed.
			if (sliderValues[selected] > 0) {
				sliderValues[selected]--;
				canvas.savePercentages(this);
			}
			
			if (selectedChoice[selected] > 0) {
				selectedChoice[selected]--;
				canvas.onMenuClosed ( this );
			}

			//inreasing slider
		} else if (keyCode == -4 || keyCode == '6') {
			// Sliders stop at 100.
			if (sliderValues[selected] < 100) {
				sliderValues[selected]++;
				canvas.savePercentages(this);
			}
			
			// Unlike the left key, this reads choices[selected] and needs it to be non-null.
			if (choices[selected] != null && selectedChoice[selected] < choices[selected].length - 1) {
				selectedChoice[selected]++;
    			canvas.onMenuClosed ( this );
			}
			
		}

		// In a non-empty text field, -3 or -8 deletes the last character and clears the fresh
		// flag, so a following digit adds to the text.
		if ((keyCode == -3 || keyCode == -8) && (itemTypes[selected] == 2 || itemTypes[selected] == 3)
				&& inputValues[selected].length() > 0) {
			deleteChar();
			init_textfield[selected] = false;

		//handle number keys
		} else if (row == selected && inputValues[selected].length() < 8) {
			// The first digit in a fresh field replaces its text; e.g. "150" then 7 gives "7".
			if (init_textfield[selected] && (keyCode >= '0' && keyCode <= '9'))  {
				inputValues[selected] = "";
				init_textfield[selected] = false;
			}
			
			if (itemTypes[selected] == 2) {
				if (keyCode >= '0' && keyCode <= '9') {
					// The int digit is added to the string as its decimal text.
					inputValues[selected] += (keyCode - '0');
				}
			} else if (itemTypes[selected] == 3) {
				StringBuffer newStr = new StringBuffer(inputValues[selected]);
				// Type 3 fields go through multitap, which may add a character or replace the last
				// one.
				append(newStr, keyCode);
				inputValues[selected] = newStr.toString();
			}
		} 
		
		//execute button button functions
		canvas.onMenuSelection(this, keyCode);
	}

	public final void onKey(int keyCode) {
		processKey(keyCode);
	}

	/**
	 * Multitap state: time of the last append (0 after a delete), index into the current key's
	 * letters, and the last key.
	 */
	static long last_tick = 0; 
	static byte last_digit = 0;
	static int last_key_pressed = 0;
	
	public final void deleteChar() {
		if (inputValues[selected] != null && inputValues[selected].length() > 0) {
			inputValues[selected] = inputValues[selected].substring(0, inputValues[selected].length() - 1);
		}
		// Resetting the time makes the next press count as late, so it starts a new character
		// instead of cycling the last one.
		last_tick = 0;
	}
	static boolean shift_active = false;
	
	//an advanced multitap implementation
	public final static void append(StringBuffer s, int key) {
		
		// Milliseconds since the previous append.
		long tick = (System.currentTimeMillis() - last_tick);
		last_tick = System.currentTimeMillis();
		if (key == '*') {
			shift_active = !shift_active;
			
			//work on the previous key
			if (s.length() > 0 && tick < 1000L) {
				if (shift_active) {
					s.setCharAt(s.length() - 1, Character.toUpperCase(s.charAt(s.length() - 1)));
				} else {
					s.setCharAt(s.length() - 1, Character.toLowerCase(s.charAt(s.length() - 1)));
				}				
			}
			
			last_key_pressed = key;
			return;
		}
		
		char[] chars = keyChars(key, shift_active);
		// Keys without letters are ignored.
		if (chars == null) return;
		
		//if no beginn of jamming/writing or if diffrenet key -> write to next position
		if (s == null || s.length() == 0 || last_key_pressed != key) {
 			
            last_key_pressed = key;
	    	last_digit = 0;
	    	s.append(chars[0]);
	    	
    	//same key pressed too late -> write to next position
		} else if (tick >= 1000L) {
	    	last_digit = 0;
	    	s.append(chars[0]);
	    
    	//pressed button again shortly after.
		} else {
	        // A quick repeat cycles through the key's letters and wraps; e.g. '2' pressed three
	        // times quickly gives "a", then "b", then "c", and after its fifth letter goes back to
	        // "a".
	        last_digit++;
	        if (last_digit >= chars.length) last_digit = 0;
	   
	        s.setCharAt( s.length() - 1, chars[last_digit]);
		}
	}

	/**
	 * Maps each digit key to its multitap letters, uppercased when shift is on; other keys return
	 * null.
	 */
	public final static char[] keyChars(int key, boolean shift_active) {
        String s = null;
        switch (key) {
		case '0':
	        s = " 0";
	        break;
		case '1':
		    s = ".,?!1@";
		    break;
		case '2':
		    s = "abc2\u00c4";
		    break;
		case '3':
		    s = "def3";
		    break;
		case '4':
		    s = "ghi4";
		    break;
		case '5':
		    s = "jkl5";
		    break;
		case '6':
		    s = "mno6\u00d6";
		    break;
		case '7':
		    s = "pqrs7\u00df";
		    break;
		case '8':
		    s = "tuv8\u00dc";
		    break;
		case '9':
		    s = "wxyz9";
		    break;
        }
        
        if (s != null) {
        	if (shift_active) {
        		s = s.toUpperCase();
        		System.out.println(s);
        	}
        	return s.toCharArray();
        }

        return null;
	}


}
