package renvitia;

import app.simulation.GameState2;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Hier erfolgt der Start des Spiels.
 * Alles, was nur die gesamte Applikation angeht nicht ein bestimmtes Übergangsmenu, wird hier ermacht.
 */
public class Kaiser extends MIDlet {

    public static Display mDisplay;

    public static Kaiser instance = null;

    /**
     * The instance is published as soon as construction starts, before startApp runs.
     */
    public Kaiser () {
        Kaiser.instance = this;
        // hier keine init oder pause methode starten!!
    }

    public static MainMenuCanvas mMenu;

    /**
     * The display and main canvas are created again on every startApp call.
     */
    protected final void startApp() {
        System.gc();
        
        mDisplay = Display.getDisplay(this);

        mMenu = new MainMenuCanvas ();
        
        System.gc();
    }


    protected final void pauseApp()
    { }


    /**
     * Saves only when shouldAdvance allows it, but always resets state before notifyDestroyed.
     */
    protected final void destroyApp(boolean unconditional) {
    	if (GameState2.shouldAdvance())
    		GameState2.save();
        GameState2.reset();
        notifyDestroyed();
    }
    
}
