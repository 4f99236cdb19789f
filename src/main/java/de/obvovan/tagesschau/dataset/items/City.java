package de.obvovan.tagesschau.dataset.items;

/**
 * Class for saving weather informations for a single city.
 */
public class City {

    // ------Members:------------------------------------------------------------------------------

    private String mCity;
    private String mWeatherShort;
    private String mTemperature;

    // ------Constructors:------------------------------------------------------------------------

    /**
     * Constructor. Sets mandatory fields (null is not allowed)
     *
     * @param _name city name
     */
    public City(String _name) {

        // The name is not checked for null here.
        mCity = _name;
    }


    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Returns the city name
     *
     * @return city name
     */
    public String getCityName() {

        return mCity;
    }

    /**
     * Sets a short weather description.
     *
     * @param _short short description
     */
    public void setWeatherShort(String _short) {

        // Each ", " becomes ",\n", e.g. "sonnig, warm" gives "sonnig,\nwarm". A null argument
        // throws.
        mWeatherShort = _short.replaceAll(", ", ",\n");
    }

    /**
     * Returns the short weather description.
     *
     * @return short description
     */
    public String getWeatherShort() {

        return mWeatherShort;
    }

    /**
     * Sets the temperature value of the city.
     *
     * @param _temp temperature
     */
    public void setTemperature(String _temp) {

        // Appends the unit only when missing, so "20" and "20°C" both store "20°C". A null
        // argument throws.
        if (!_temp.endsWith("\u00b0C"))
            _temp += "\u00b0C";

        mTemperature = _temp;
    }

    /**
     * Returns the temperature value of the city
     *
     * @return temperature value (example: 20°C)
     */
    public String getTemperature() {

        return mTemperature;
    }

}
