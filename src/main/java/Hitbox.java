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

  public Hitbox(int run_x, int run_y, int run_width, int run_height) {
    x[0] = run_x;
    y[0] = run_y;
    x[1] = run_x + run_width;
    y[1] = run_y + run_height;
  }

  public void setSecondBox(int run_x, int run_y, int run_width, int run_height) {
    x[2] = run_x;
    y[2] = run_y;

    x[3] = run_x + run_width;
    y[3] = run_y + run_height;
  }

  public boolean overlaps(int run_x, int run_y, int run_width, int run_height) {
    setSecondBox(run_x, run_y, run_width, run_height);

    // Boxes overlap only if both spans are strictly less than the summed sizes. Boxes at x 0 and
    // 5, each 10 wide, give 15 < 20; at x 0 and 10 they give 20, so touching edges do not count.
    int xl = x[maxXIndex()] - x[minXIndex()];
    int yl = y[maxYIndex()] - y[minYIndex()];

    int xp1 = Math.abs(x[3] - x[2] + (x[1] - x[0]));
    int yp1 = Math.abs(y[3] - y[2] + (y[1] - y[0]));

    if (xl < xp1 && yl < yp1) {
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
