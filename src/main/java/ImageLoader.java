/*
 * Loads every sprite named in spriteNames from a PNG resource into the shared static images array.
 * The array index is the number other code uses to pick a sprite, and getImage looks frames up
 * through an index table.
 */
import javax.microedition.lcdui.Image;

public class ImageLoader {
  /**
   * Order matters: position i names the sprite stored in images[i]. Animal addresses sprites by
   * these positions, for example 7 to 9 for kinds '1' to '3' and 55 upward for kind 'E'.
   */
  static final String[] spriteNames = {
    "ground", // 0
    "ladder", // 1
    "BohBiegL", // 2
    "BohBiegL1", // 3
    "BohBiegP", // 4
    "BohBiegP1", // 5
    "BohStoi", // 6
    "Drzewo", // 7
    "Drzewo1", // 8
    "Drzewo2", // 9
    "WazL", // 10
    "WazL1", // 11
    "WazP", // 12
    "WazP1", // 13
    "BawolL", // 14
    "BawolL1", // 15
    "BawolL2", // 16
    "BawolP", // 17
    "BawolP1", // 18
    "BawolP2", // 19
    "BohDrab1", // 20
    "BohDrab2", // 21
    "groundL", // 22
    "groundP", // 23
    "groundLP", // 24
    "BohBiegL2", // 25
    "BohBiegP2", // 26
    "BohSkokL", // 27
    "BohSkokL1", // 28
    "BohSkokL2", // 29
    "BohSkokL3", // 30
    "BohSkokL4", // 31
    "BohSkokP", // 32
    "BohSkokP1", // 33
    "BohSkokP2", // 34
    "BohSkokP3", // 35
    "BohSkokP4", // 36
    "BohSmierc", // 37
    "BohSmierc1", // 38
    "BohSmierc2", // 39
    "LewLewy", // 40
    "LewLewy1", // 41
    "LewPrawy", // 42
    "LewPrawy1", // 43
    "Skrzynia", // 44
    "Skrzynia1", // 45
    "OrzelL", // 46
    "OrzelL1", // 47
    "OrzelP", // 48
    "OrzelP1", // 49
    "BohKuca", // 50
    "BohKucaL", // 51
    "BohKucaL1", // 52
    "BohKucaL", // 53
    "BohKucaL1", // 54
    "DrzwiP", // 55
    "DrzwiP2", // 56
    "DrzwiP4", // 57
    "DrzwiP6", // 58
    "tlo", // 59
  };
  static final int[] runFrames = { 2, 3, 25, 4, 5, 26 };

  public static Image[] images = new Image[spriteNames.length];

  /**
   * frame selects an entry of imagesFrames, whose value indexes images; a frame outside that table
   * throws a plain Exception.
   */
  public Image getImage(int[] imagesFrames, int frame) throws Exception {
    if (frame < 0 || frame >= imagesFrames.length) {
      throw new Exception();
    }

    return images[imagesFrames[frame]];
  }

  public boolean loadImages() {
    int index = 0;
    String name = null;
    // Wczytuje grafiki, wyswietla postep wczytywania
    try {
      // Loading stops at the first resource that fails and returns false. Sprites loaded before it
      // stay in images, and later slots remain null.
      for (; index < spriteNames.length; index++) {
        name = "/" + spriteNames[index] + ".png";
        images[index] = Image.createImage(name);
        System.out.println("  grafika " + index + ": " + name);
      }

      return true;
    } catch(Exception e) {
      return false;
    }
  }
}
