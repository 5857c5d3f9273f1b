/**
 * Background colour behind messages and status, plus the mode numbers GameLoop.state is compared
 * against.
 */
public final class GameConstants {
	// Constants
	final static int BACKGROUND_COLOR = 0x8FEFFF;
	final static int MODE_1 = 1;
	final static int MODE_2 = 2;
	final static int MODE_3 = 3;
	final static int MODE_4 = 4;
	final static int MODE_6 = 6;
	final static int MODE_7 = 7;
	final static int MODE_8 = 8;
	final static int MODE_9 = 9;
}
