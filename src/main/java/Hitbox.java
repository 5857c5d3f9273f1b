/**
 * Tests two axis-aligned rectangles for overlap. The constructor fixes the first box's corners,
 * and overlaps stores the second box and then compares, on each axis, the span of all four corner
 * coordinates with the sum of the two sizes.
 */
public class Hitbox {
  private int org_x;
  private int org_y;
  private int org_width;
  private int org_height;

  private int[] x = new int[4];
  private int[] y = new int[4];

  public Hitbox(int left, int top, int width, int height) {
    x[0] = left;
    y[0] = top;
    x[1] = left + width;
    y[1] = top + height;
  }

  public void setSecondBox(int left, int top, int width, int height) {
    x[2] = left;
    y[2] = top;

    x[3] = left + width;
    y[3] = top + height;
  }

  public boolean overlaps(int left, int top, int width, int height) {
    setSecondBox(left, top, width, height);

    // Boxes overlap only if both spans are strictly less than the summed sizes. Boxes at x 0 and
    // 5, each 10 wide, give 15 < 20; at x 0 and 10 they give 20, so touching edges do not count.
    int spanX = x[maxXIndex()] - x[minXIndex()];
    int spanY = y[maxYIndex()] - y[minYIndex()];

    int sizeX = Math.abs(x[3] - x[2] + (x[1] - x[0]));
    int sizeY = Math.abs(y[3] - y[2] + (y[1] - y[0]));

    if (spanX < sizeX && spanY < sizeY) {
      return true;
    } else {
      return false;
    }
  }

  private int minXIndex() {
    int index = 0;

    for (int i = 0; i < x.length; i++) {
      if (x[i] <= x[index]) {
        index = i;
      }
    }

    return index;
  }

  private int maxXIndex() {
    int index = 0;

    for (int i = 0; i < x.length; i++) {
      if (x[i] >= x[index]) {
        index = i;
      }
    }

    return index;
  }

  private int minYIndex() {
    int index = 0;

    for (int i = 0; i < x.length; i++) {
      if (y[i] <= y[index]) {
        index = i;
      }
    }

    return index;
  }

  private int maxYIndex() {
    int index = 0;

    for (int i = 0; i < y.length; i++) {
      if (y[i] >= y[index]) {
        index = i;
      }
    }

    return index;
  }
}
