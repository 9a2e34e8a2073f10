package valrarix._engine20;

import java.util.Random;

public class RandomUtil {

  private static final Random random = new Random();

  /**
   * From min up to, but not including, max.
   */
  public static int randomInt(int min, int max) {
    if (max <= min) {
      return min;
    }
    return min + random.nextInt(max - min);
  }

  /**
   * Between a and b; a may be greater than b.
   */
  public static float randomFloat(float a, float b) {
    return a + random.nextFloat() * (b - a);
  }

  public static boolean randomBoolean() {
    return random.nextBoolean();
  }

  /**
   * center - spread to center + spread.
   */
  public static float around(float spread, float center) {
    return randomFloat(center - spread, center + spread);
  }
}
