package com.renmeza.earphonesetup.model;

/**
 * One entry of the asset prov-county.json, read with Gson by UserInfoActivity.
 */
public class Province {
    public String name;
    public City[] city;

    public static class City {
        public String name;
    }
}
