/**
 * Background colour behind messages and status, plus the mode numbers GameLoop.state is compared
 * against.
 */
public final class GameConstants {
	// Constants
	final static int BACKGROUND_COLOR = 0x8FEFFF;
	final static int MODE_PLAY = 1;
	final static int MODE_DEATH = 2;
	final static int MODE_3 = 3;
	final static int MODE_LEVEL_DONE = 4;
	final static int MODE_6 = 6;
	final static int MODE_7 = 7;
	final static int MODE_END = 8;
	final static int MODE_9 = 9;
}
