/*
 * Random subclass seeded from the current time squared and divided by three. nextNonRepeating
 * draws from start to stop inclusive, redrawing until the value differs from the previous result,
 * unless only one value is possible.
 */
import java.util.Random;

public class UniqueRandom extends Random
{
  int lastValue = 0;

  public UniqueRandom()
  {
    long time = System.currentTimeMillis();
    setSeed(time * time / 3);
  }

  public int nextInt(int max)
  {
    return next(31) % max;
  }

  public int nextNonRepeating(int start, int stop)
  {
    int newValue = stop == start ? start : lastValue;

    while (newValue == lastValue && stop != start)
    {
      newValue = Math.abs(nextInt() % (stop - start + 1)) + start;
    }

    lastValue = newValue;

    return newValue;
  }
}
