package com.inet.xportal.thesis.iotutil;

/**
 * The Class TemperatureUtil.
 *
 *
 */
public final class TemperatureUtil {

  /**
   * The Constant ABSOLUTE_ZERO_CELSIUS.
   */
  public static final double ABSOLUTE_ZERO_CELSIUS = -273.15;

  /**
   * The Constant ABSOLUTE_ZERO_FARENHEIT.
   */
  public static final double ABSOLUTE_ZERO_FARENHEIT = -459.67;

  /**
   * The Constant ABSOLUTE_ZERO_KELVIN.
   */
  public static final double ABSOLUTE_ZERO_KELVIN = 0;

  /**
   * The Constant ABSOLUTE_ZERO_RANKINE.
   */
  public static final double ABSOLUTE_ZERO_RANKINE = 0;

  /**
   * The Enum Scale.
   */
  public enum Scale {

    /**
     * The celsius.
     */
    CELSIUS("Celsius", "\u00b0C", ABSOLUTE_ZERO_CELSIUS),
    /**
     * The farenheit.
     */
    FARENHEIT("Farenheit", "\u00b0F", ABSOLUTE_ZERO_FARENHEIT),
    /**
     * The kelvin.
     */
    KELVIN("Kelvin", "K", ABSOLUTE_ZERO_KELVIN),
    /**
     * The rankine.
     */
    RANKINE("Rankine", "\u00b0R", ABSOLUTE_ZERO_RANKINE);

    /**
     * The name.
     */
    private String name;

    /**
     * The units.
     */
    private String units;

    /**
     * Absolute zero temperature on this scale.
     */
    private double absoluteZero = 0;

    /**
     * Instantiates a new scale.
     *
     * @param name the name
     * @param units the units
     * @param absoluteZero the absolute zero
     */
    Scale(String name, String units, double absoluteZero) {
      this.name = name;
      this.units = units;
      this.absoluteZero = absoluteZero;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
      return this.name;
    }

    /**
     * Gets the units.
     *
     * @return the units
     */
    public String getUnits() {
      return this.units;
    }

    /**
     * Returns the value with the units.
     *
     * @param value the value
     * @return the value string
     */
    public String getValueString(double value) {
      // Uses Java's double formatting. For example, 20.0 on CELSIUS gives "20.0 °C".
      return value + " " + this.units;
    }

    /**
     * Returns the absolute zero temperature for this scale.
     *
     * @return the absolute zero
     */
    public double getAbsoluteZero() {
      return absoluteZero;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  /**
   * Converts the value 'value' from the scale 'from' to the scale 'to'.
   *
   * @param from Scale to convert from
   * @param to Scale to convert to
   * @param value Value to convert
   * @return the double
   */
  public double convert(Scale from, Scale to, double value) {
    // Two-step dispatch: the source scale is chosen here and the target in a from* method. Equal
    // scales return the value unchanged. Values below absolute zero are not rejected. A null scale
    // throws NullPointerException from the switch, not the RuntimeException.
    switch (from) {
      case FARENHEIT:
        return fromFarenheit(to, value);
      case CELSIUS:
        return fromCelsius(to, value);
      case KELVIN:
        return fromKelvin(to, value);
      case RANKINE:
        return fromRankine(to, value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value from Fahrenheit to the given scale.
   *
   * @param to the to
   * @param value the value
   * @return the double
   * @throws RuntimeException if the 'to' scale is not supported
   */
  public double fromFarenheit(Scale to, double value) {
    switch (to) {
      case FARENHEIT:
        return value;
      case CELSIUS:
        return farenheit2Celsius(value);
      case KELVIN:
        return farenheit2Kelvin(value);
      case RANKINE:
        return farenheit2Rankine(value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value to Fahrenheit from the given scale.
   *
   * @param from the from
   * @param value the value
   * @return the double
   * @throws RuntimeException if the 'from' scale is not supported
   */
  public double toFarenheit(Scale from, double value) {
    // Each to* method mirrors the matching from* method with the two scales swapped.
    switch (from) {
      case FARENHEIT:
        return value;
      case CELSIUS:
        return celsius2Farenheit(value);
      case KELVIN:
        return kelvin2Farenheit(value);
      case RANKINE:
        return rankine2Farenheit(value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value from Celsius to the given scale.
   *
   * @param to the to
   * @param value the value
   * @return the double
   * @throws RuntimeException if the 'to' scale is not supported
   */
  public double fromCelsius(Scale to, double value) {
    switch (to) {
      case FARENHEIT:
        return celsius2Farenheit(value);
      case CELSIUS:
        return value;
      case KELVIN:
        return celsius2Kelvin(value);
      case RANKINE:
        return celsius2Rankine(value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value to Celsius from the given scale.
   *
   * @param from the from
   * @param value the value
   * @return the double
   * @throws RuntimeException if the 'from' scale is not supported
   */
  public double toCelsius(Scale from, double value) {
    switch (from) {
      case FARENHEIT:
        return farenheit2Celsius(value);
      case CELSIUS:
        return value;
      case KELVIN:
        return kelvin2Celsius(value);
      case RANKINE:
        return rankine2Celsius(value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value from Kelvin to the given scale.
   *
   * @param to the to
   * @param value the value
   * @return the double
   * @throws RuntimeException if the 'to' scale is not supported
   */
  public double fromKelvin(Scale to, double value) {
    switch (to) {
      case FARENHEIT:
        return kelvin2Farenheit(value);
      case CELSIUS:
        return kelvin2Celsius(value);
      case KELVIN:
        return value;
      case RANKINE:
        return kelvin2Rankine(value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value to Kelvin from the given scale.
   *
   * @param from the from
   * @param value the value
   * @return the double
   * @throws RuntimeException if the 'from' scale is not supported
   */
  public double toKelvin(Scale from, double value) {
    switch (from) {
      case FARENHEIT:
        return farenheit2Kelvin(value);
      case CELSIUS:
        return celsius2Kelvin(value);
      case KELVIN:
        return value;
      case RANKINE:
        return rankine2Kelvin(value);
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value from Rankine to the given scale.
   *
   * @param to the to
   * @param value the value
   * @return the double
   */
  public double fromRankine(Scale to, double value) {
    switch (to) {
      case FARENHEIT:
        return rankine2Farenheit(value);
      case CELSIUS:
        return rankine2Celsius(value);
      case KELVIN:
        return rankine2Kelvin(value);
      case RANKINE:
        return value;
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value to Rankine from the given scale.
   *
   * @param from the from
   * @param value the value
   * @return the double
   */
  public double toRankine(Scale from, double value) {
    switch (from) {
      case FARENHEIT:
        return farenheit2Rankine(value);
      case CELSIUS:
        return celsius2Rankine(value);
      case KELVIN:
        return kelvin2Rankine(value);
      case RANKINE:
        return value;
      default:
        throw new RuntimeException("Invalid termpature conversion");
    }
  }

  /**
   * Converts a value from Fahrenheit to Celsius.
   *
   * @param value the value
   * @return the double
   */
  public double farenheit2Celsius(double value) {
    // Because value is a double, each * and / runs in floating point, so 5 / 9 is never integer
    // division. Example: 212 °F gives 180 * 5 / 9 = 100 °C.
    return (value - 32.0) * 5 / 9;
  }

  /**
   * Converts a value from Fahrenheit to Kelvin.
   *
   * @param value the value
   * @return the double
   */
  public double farenheit2Kelvin(double value) {
    // Shifts to absolute zero before scaling. Example: 32 °F gives 491.67 * 5 / 9 = 273.15 K.
    return (value + 459.67) * 5 / 9;
  }

  /**
   * Converts a value from Fahrenheit to Rankine.
   *
   * @param value the value
   * @return the double
   */
  public double farenheit2Rankine(double value) {
    // The degree size is the same, so only the offset changes. Example: 32 °F is 491.67 °R.
    return value + 459.67;
  }

  /**
   * Converts a value from Celsius to Fahrenheit.
   *
   * @param value the value
   * @return the double
   */
  public double celsius2Farenheit(double value) {
    // Example: 100 °C gives 180 + 32 = 212 °F.
    return (value * 9.0 / 5.0) + 32;
  }

  /**
   * Converts a value from Celsius to Kelvin.
   *
   * @param value the value
   * @return the double
   */
  public double celsius2Kelvin(double value) {
    // Subtracting the negative constant adds 273.15. Example: 0 °C is 273.15 K.
    return value - ABSOLUTE_ZERO_CELSIUS;
  }

  /**
   * Converts a value from Celsius to Rankine.
   *
   * @param value the value
   * @return the double
   */
  public double celsius2Rankine(double value) {
    // Example: 0 °C gives 273.15 * 9 / 5 = 491.67 °R.
    return (value - ABSOLUTE_ZERO_CELSIUS) * 9 / 5;
  }

  /**
   * Converts a value from Kelvin to Celsius.
   *
   * @param value the value
   * @return the double
   */
  public double kelvin2Celsius(double value) {
    // Example: 273.15 K is 0 °C, and 0 K is -273.15 °C.
    return value + ABSOLUTE_ZERO_CELSIUS;
  }

  /**
   * Converts a value from Kelvin to Fahrenheit.
   *
   * @param value the value
   * @return the double
   */
  public double kelvin2Farenheit(double value) {
    // Example: 273.15 K gives 491.67 - 459.67 = 32 °F.
    return ((value * 9 / 5) - 459.67);
  }

  /**
   * Converts a value from Kelvin to Rankine.
   *
   * @param value the value
   * @return the double
   */
  public double kelvin2Rankine(double value) {
    // Both scales start at absolute zero, so only the degree size changes. Example: 100 K is 180
    // °R.
    return value * 9 / 5;
  }

  /**
   * Converts a value from Rankine to Fahrenheit.
   *
   * @param value the value
   * @return the double
   */
  public double rankine2Farenheit(double value) {
    // Example: 491.67 °R is 32 °F.
    return value - 459.67;
  }

  /**
   * Converts a value from Rankine to Celsius.
   *
   * @param value the value
   * @return the double
   */
  public double rankine2Celsius(double value) {
    // 491.67 °R maps to 0 °C. Example: 671.67 °R gives 180 * 5 / 9 = 100 °C.
    return (value - 491.67) * 5 / 9;
  }

  /**
   * Converts a value from Rankine to Kelvin.
   *
   * @param value the value
   * @return the double
   */
  public double rankine2Kelvin(double value) {
    // Example: 180 °R is 100 K.
    return value * 5 / 9;
  }
}
