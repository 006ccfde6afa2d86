package renvitia;

import java.util.TimerTask;

class AnimationTask extends TimerTask {
	private final MainMenuCanvas owner;

	AnimationTask(MainMenuCanvas owner) {
		this.owner = owner;
	}

	/**
	 * State 600 is reset to 0 and the screen is repainted. On the next tick the main menu is shown
	 * and the timer stops: the timer, not the task, is cancelled, since MicroEmulator's timer puts
	 * a periodic task back after its run even when it cancelled itself.
	 */
	public final void run() {
		if(MainMenuCanvas.getMenuState(owner) == 600){
			MainMenuCanvas.setMenuState(owner, 0);
			owner.repaint();
		}else if (MainMenuCanvas.getMenuState(owner) == 0) {
			owner.setOverlay(MainMenuCanvas.getMainMenu(owner));
			owner.refreshTimer.cancel();
		}
	}
}
