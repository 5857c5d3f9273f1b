/*
 * The rules that the jobs rest on: box overlap, the level's solid tiles and ladder ends, level
 * loading, and the chest bonus draw.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class RulesTest {
  @Test
  public void hitboxesOverlapOnlyWhenBothAxesCross() {
    Hitbox box = new Hitbox(0, 0, 10, 10);
    assertTrue(box.overlaps(5, 5, 10, 10));
    assertTrue(box.overlaps(-5, 2, 30, 4));
    // A box starting at x 10 only touches the 0 to 10 box, so overlap needs strict crossing on
    // both axes.
    assertFalse("touching edges", box.overlaps(10, 0, 10, 10));
    assertFalse("apart on y", box.overlaps(5, 20, 10, 10));
  }

  @Test
  public void levelTilesBlockLaddersEndAndOutsideIsNotFree() {
    GameLoop.animals = new Vector();
    LevelMap map = new LevelMap();
    assertTrue(map.load("1.lvl"));
    // Loading the level also places the player at pixel 32, 60.
    assertEquals(32, GameLoop.player.posX);
    assertEquals(60, GameLoop.player.posY);
    assertEquals(1, map.itemIndices[2].length);
    // isFree and hasEnd take a pixel x and a row.
    assertFalse("floor", map.isFree(0, 2));
    assertTrue("air", map.isFree(0, 3));
    // The top of a ladder is solid and counts as a ladder end; x 160 and 175 fall on the same
    // ladder.
    assertFalse("ladder top", map.isFree(160, 2));
    assertTrue(map.hasEnd(160, 2));
    assertTrue(map.hasEnd(175, 3));
    assertFalse(map.hasEnd(0, 2));
    // Row 7 lies below the map; there it is not free and has no end.
    assertFalse("below the map", map.isFree(0, 7));
    assertFalse(map.hasEnd(160, 7));
  }

  @Test
  public void missingOrBadLevelDoesNotLoad() {
    GameLoop.animals = new Vector();
    // A missing file and a malformed one both return false.
    assertFalse(new LevelMap().load("99.lvl"));
    assertFalse(new LevelMap().load("bad.lvl"));
  }

  @Test
  public void chestDrawNeverRepeatsAndStaysInRange() {
    UniqueRandom random = new UniqueRandom();
    // Starts at 0, outside 1 to 15, so the first draw cannot fail the repeat check.
    int last = 0;
    for (int i = 0; i < 1000; i++) {
      int value = random.nextNonRepeating(1, 15);
      assertTrue(value >= 1 && value <= 15);
      assertNotEquals(last, value);
      last = value;
      assertTrue(random.nextInt(10) >= 0 && random.nextInt(10) < 10);
    }
  }

  /**
   * The timeout catches a draw that loops forever; with a single possible value, the draw must
   * return that value even when it repeats.
   */
  @Test(timeout = 5000)
  public void chestDrawWithOneValueEnds() {
    UniqueRandom random = new UniqueRandom();
    assertEquals(0, random.nextNonRepeating(0, 0));
    assertEquals(4, random.nextNonRepeating(4, 4));
    assertEquals(4, random.nextNonRepeating(4, 4));
  }
}
