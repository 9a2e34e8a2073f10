/*
 * Task that moves the profile screen on to the city screen through the screen's own transition.
 */
package valrarix.canabalt;

class OuyaProfileRunnable implements Runnable {
	
	final MenuOuyaProfileActivity activity;
	
	OuyaProfileRunnable(MenuOuyaProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.transitionTo(MenuCityActivity.class);
	}	
}
