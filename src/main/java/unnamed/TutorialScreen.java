/*
 * Shows a tutorial help panel that slides horizontally on or off the screen over 500 ms of engine
 * time. setupHelp picks images, layout values and the message list from an integer mode; start
 * begins a slide, and each update call moves the panel along an eased curve before delegating to
 * the base screen's update. The slide uses shared state: the pending action, its start time, the
 * resting x and the distance. When a slide-out ends, an event carrying lockToken is posted to the
 * engine.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TutorialScreen extends BaseScreen
{
	/**
	 * Single shared object posted with event 17 when a slide-out finishes, so receivers can
	 * compare against it by identity.
	 */
	public static final Object lockToken = new Object();

	private int pendingAction; //0 = none, 1 = moving in, 2 = moving out
	private long startTime;
	/**
	 * Resting x taken from the constructor; a slide-in ends here and slides are offset from it.
	 */
	private int baseX;
	public static int[] speedCurve;
	/**
	 * Set only by a slide-in, so a later slide-out reuses the last slide-in distance, or 0 if none
	 * happened.
	 */
	private int travelDistance;
	private byte direction;
	public int mode;
	public static boolean helpSeen;
	public static long lastTick;
	static {
		// Slide easing: 16 fixed-point factors (x1024) rising from 0 to 1024, fast at first.
		speedCurve = new int[16];
		for(int i = 0; i < 16; i++) {
			// For example, i=5 gives 1024 - 102400/225 = 1024 - 455 = 569, and i=15 gives exactly
			// 1024.
			speedCurve[i] = 1024 - 1024 * (15 - i) * (15 - i) / 225;
		}
	}
	public TutorialScreen(GameContext context, int x, int y, Object data, byte direction) {
		// Same as the full constructor, with visible set to true.
		this(context, x, y, data, direction, true);
	}
	
	public TutorialScreen(GameContext context, int x, int y, Object data, byte direction, boolean visible) {
		super(context, x, y, data, visible, context.engine.defaultSkin);
		this.direction = direction;
		this.baseX = x;
	}

	protected final void setupHelp(Object data) {
		this.titleImage = this.assets.loadImage("tma");
		this.textOffset = 18;
		this.active = true;
		// data must be an Integer; any other object fails the cast here.
		this.mode = ((Integer)data).intValue();
		// Mode 1 loads only the title image; the other modes also load an arrow image and give
		// each of the two images the same frame values.
		if(this.mode != 1) {
			this.arrowImage = this.assets.loadImage("tmb");
			this.images = new Image[]{this.assets.loadImage("tmm"), this.arrowImage};

			this.frames = new int[][]{{0, 0, 120}, {0, 0, 120}};
		}

		this.rowHeight = 30;
		this.selectedIndex = -1;
		this.bulletChar = '*';
		this.skipLabel = "- skip";
		this.backgroundColor = 0xFF2B2F2D;
		this.font = textFont;
		this.wrapWidth = 130;
		this.margin = 40;
		switch(this.mode) {
		case 1:
			this.messages = new String[]{"To set the dragon choose a place...", "...and now select the type of dragon."};
			// Only mode 1 fills messageShown; the other modes leave it as it was.
			this.messageShown = new boolean[]{true, true};
			return;
		case 2:
			this.messages = new String[]{"Every time you kill an enemy you get some meat, which you can use to call the new dragon or improve existing ones.", "To sell or to improve the dragon select the cursor. The right side shows the available options.", "Selling dragon regain part of the meat. Then there are the skills, thanks to recover more meat in each dragon.", "Note! Here comes the first wave of enemies! Do not worry. It is easy to defeat them! Place another dragon in a strategic point, and victory is within your pocket."};
			return;
		case 3:
			this.messages = new String[]{"For dragons to be effectively place them on the slopes.", "Elevations are marked in this way. Use them, and make it easier for you to play."};
			return;
		case 4:
			this.messages = new String[]{"If you want to pause or speed up the game, select one of the options from the bottom bar. Press Q to bring up the options bar."};
			return;
		case 5:
			this.messages = new String[]{"For your army, joined the blue dragon. It has a large range and is stronger than the red."};
			return;
		case 6:
			this.messages = new String[]{"Ahahha! Enemies have blocked one of the one of the dragon! Fortunately, it is possible to unlock each field.", "If you want to unlock the field simply select the cursor."};
			return;
		case 7:
			this.messages = new String[]{"Ooo! You have access to the vault! In the vault you can collect various items,óżnepowers and abilities to help in the game.", "Here are the items. You can buy them at the store and use later on in the fight."};
			return;
		case 8:
			this.messages = new String[]{"How to make a purchase, use the arrow key to move to the next screen."};
			return;
		case 9:
			this.messages = new String[]{"It's time to choose the items that will serve you in battle. Put them in his pocket free.", "To insert an object into his pocket just use the cursor.", "When you fill up your pockets then use the button starts the game."};
			return;
		case 10:
			this.messages = new String[]{"From now slain enemies will sometimes drop gold or items.", "To pick up an item or gold select the cursor."};
			return;
		case 11:
		case 12:
			// Modes 11 and 12 share the text; mode 12 adds one more sentence to the second
			// message.
			this.messages = new String[]{"Note! Here comes the boss of all boss! This is a very dangerous enemy. If a slot - shatter them in the dust! You must stop him at all costs!", "The easiest way to get rid of the boss is using bombs." + (this.mode == 12?" I just added two in the inventory.": "")};
			return;
		case 13:
			this.messages = new String[]{"Since you now have available capacity. Once acquired power remains to the end of the game. Keep to develop capacities - then become effective.", "You can load them in the pocket as well as objects."};
			return;
		case 14:
			this.messages = new String[]{"From the moment you develop new skills. Once acquired the ability to remain until the end of the game. Skills (like powers) can evolve to become more efficient.", "Put skills into your pocket, because I always act."};
			return;
		// Mode 0, and any mode not listed, gets the opening greeting.
		default:
			this.messages = new String[]{"Hello! Your task is to defend the dragon's nest.", "Do not let the enemies carried the dragon eggs off the board! Good Luck!"};
		}

	}


	public final boolean update() {
		if(this.pendingAction != 0) {
			long now = this.context.engine.getTime();
			// Once 500 ms have passed, the panel snaps to its final state and the pending action
			// is cleared, so this branch runs once per slide.
			if(this.startTime + 500L <= now) {
				if(this.pendingAction == 1) {
					this.moveTo(this.baseX, canvas);
					if(this.isShown()) {
						this.onArrive();
					}
				} else {
					// A slide-out does not reset the position; only the event is posted.
					this.context.engine.postEvent(17, lockToken);
				}

				this.pendingAction = 0;
			} else {
				int step;
				// Elapsed time is under 500 here, so step is at most 15 (16*499/500). A negative
				// elapsed time, for example if the clock went backwards, is clamped to 0.
				if((step = speedCurve.length * (int)(now - this.startTime) / 500) < 0) {
					step = 0;
				}

				// speedCurve holds fixed-point factors scaled by 1024
				int offset = this.travelDistance * speedCurve[step] >> 10;
				// Direction 0 slides in from the right and out to the right; direction 1 mirrors
				// this. Any other value leaves the panel in place until the snap at 500 ms.
				switch(this.direction) {
				case 0:
					if(this.pendingAction == 1) {
						this.moveTo(this.baseX + this.travelDistance - offset, canvas);
					} else {
						this.moveTo(this.baseX + offset, canvas);
					}
					break;

				case 1:
					if(this.pendingAction == 1) {
						this.moveTo(this.baseX - this.travelDistance + offset, canvas);
					} else {
						this.moveTo(this.baseX - offset, canvas);
					}
				}
			}
		}

		// Any exception from the base update is swallowed and reported as true.
		try {
			return  super.update();
		} catch (Exception e) {
			return true;
		}
	}

	public final void start(boolean slideIn, int distance) {
		// Calls made while a slide is running are ignored.
		if(this.pendingAction == 0) {
			this.startTime = this.context.engine.getTime();
			this.pendingAction = slideIn?1:2;
			if(slideIn) {
				this.travelDistance = distance;
			}

			// A hidden panel is begun first so the slide is visible.
			if(!this.isShown()) {
				this.begin();
			}
		}

	}


	public final int getMessageIndex() {
		// The value is inherited from the base screen and is not changed here.
		return messageIndex;
	}
}
