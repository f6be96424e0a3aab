package cicero.minhasfinancas.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Math {

  /**
   * Keeps values within 1.5 IQR of the quartiles, in ascending order. Example: 1,2,3,4,100 gives
   * quartiles 1.5 and 52 and bounds -74.25 to 127.75, so all five values stay.
   */
  public static List<Double> removeOutliers(List<Double> data) {
    // Sorts the caller's list in place, so the caller sees the reordered list afterwards; an
    // unmodifiable list makes this throw.
    Collections.sort(data);

    List<Double> filtered = new ArrayList<>();

    if (data.isEmpty()) {
      return new ArrayList<>();
    }

    List<Double> lowerHalf;
    List<Double> upperHalf;

    // A single value is used as both halves, because the odd-size split would leave both halves
    // empty and median would throw on them.
    if (data.size() == 1) {
      lowerHalf = new ArrayList<>(data);
      upperHalf = new ArrayList<>(data);
    } else {
      if ((data.size() % 2) == 0) {
        // These are subList views of the sorted list and are only read before data changes again.
        lowerHalf = data.subList(0, (data.size() / 2));
        upperHalf = data.subList((data.size() / 2), data.size());
      } else {
        // For odd sizes the middle element is left out of both halves, so the quartiles are the
        // medians of the values below it and above it.
        lowerHalf = data.subList(0, (data.size() / 2));
        upperHalf = data.subList((data.size() / 2) + 1, data.size());
      }
    }

    double median1 = median(lowerHalf);
    double median2 = median(upperHalf);

    double iqr = (median2 - median1);
    double outlier1 = median1 - (1.5 * iqr);
    double outlier2 = median2 + (1.5 * iqr);

    for (int i = 0; i < data.size(); i++) {
      if (data.get(i) < outlier1 || data.get(i) > outlier2) {
        continue;
      } else {
        filtered.add(data.get(i));
      }
    }
    return filtered;
  }

  /**
   * Expects a sorted, non-empty list. An empty list makes the even branch read index -1.
   */
  private static double median(List<Double> data) {
    if ((data.size() % 2) == 0) {
      return (double) (data.get(data.size() / 2)
          + data.get((data.size() / 2) - 1))
              / 2;
    } else {
      return data.get(data.size() / 2);
    }
  }

  /**
   * Takes the midpoint with integer division, so an even-sized list rounds toward zero: 2 and 5
   * give 3.
   */
  private static int medianInt(List<Integer> data) {
    if ((data.size() % 2) == 0) {
      // The sum of two large values can overflow int before it is halved.
      return (int) (data.get(data.size() / 2) + data.get((data.size() / 2) - 1)) / 2;
    } else {
      return data.get(data.size() / 2);
    }
  }

  public static List<Integer> removeOutliersInt(List<Integer> data) {
    // Returns the same list the caller passed in, not a new list.
    if (data.isEmpty()) {
      return data;
    }

    Collections.sort(data);

    List<Integer> filtered = new ArrayList<>();
    List<Integer> lowerHalf;
    List<Integer> upperHalf;

    if ((data.size() % 2) == 0) {
      lowerHalf = data.subList(0, (data.size() / 2));
      upperHalf = data.subList((data.size() / 2), data.size());
    } else {
      lowerHalf = data.subList(0, (data.size() / 2));
      upperHalf = data.subList((data.size() / 2) + 1, data.size());
    }

    // Only a one-element list gets here, since it has no lower or upper half. It returns an empty
    // list, unlike removeOutliers, which keeps the single value.
    if (lowerHalf.isEmpty() || upperHalf.isEmpty()) {
      // Não foi possível dividir a lista
      return new ArrayList<>();
    }

    double median1 = medianInt(lowerHalf);
    double median2 = medianInt(upperHalf);

    double iqr = (median2 - median1);
    double outlier1 = median1 - (1.5 * iqr);
    double outlier2 = median2 + (1.5 * iqr);

    for (int i = 0; i < data.size(); i++) {
      if (data.get(i) < outlier1 || data.get(i) > outlier2) {
        continue;
      } else {
        filtered.add(data.get(i));
      }
    }

    return filtered;
  }

  /**
   * Round a double value to a specified number of decimal places.
   *
   * @param value  The value to be rounded.
   * @param places The number of decimal places to round to.
   * @return The rounded value (default {@link RoundingMode#ROUND_HALF_EVEN} is used).
   */
  public static double round(double value, int places) {
    return roundWithMode(value, places, RoundingMode.ROUND_HALF_EVEN);
  }

  /**
   * Round a double value to a specified number of decimal places using specified {@link RoundingMode}.
   *
   * @param value        The value to be rounded.
   * @param places       The number of decimal places to round to.
   * @param roundingMode The {@link RoundingMode} to use.
   * @return The rounded value.
   */
  public static double roundWithMode(double value, int places, RoundingMode roundingMode) {
    try {
      // Going through Double.toString keeps the decimal digits that are shown, so 2.675 rounds as
      // 2.675 and not as its binary approximation.
      BigDecimal bd = new BigDecimal(Double.toString(value));
      bd = bd.setScale(places, roundingMode.getValue());
      return bd.doubleValue();
    } catch (Exception exception) {
      // do nothing
    }
    return value;
  }

  /**
   * Maps each mode to the matching BigDecimal int constant that setScale takes.
   */
  public enum RoundingMode {
    ROUND_UP(BigDecimal.ROUND_UP),
    ROUND_DOWN(BigDecimal.ROUND_DOWN),
    ROUND_CEILING(BigDecimal.ROUND_CEILING),
    ROUND_FLOOR(BigDecimal.ROUND_FLOOR),
    ROUND_HALF_UP(BigDecimal.ROUND_HALF_UP),
    ROUND_HALF_DOWN(BigDecimal.ROUND_HALF_DOWN),
    ROUND_HALF_EVEN(BigDecimal.ROUND_HALF_EVEN),
    ROUND_UNNECESSARY(BigDecimal.ROUND_UNNECESSARY);

    private int value;

    private RoundingMode(int i) {
      this.value = i;
    }

    public int getValue() {
      return value;
    }
  }

}
