/*
 * Holds formatted_address, the one field read from a reverse-geocoding result, under the server's
 * own snake_case name.
 */
package com.bridatro.guarda.model.response;

/**
 * One reverse-geocoding result of geo/regeocode.
 */
public class ResRegeocode {
    private String formatted_address;

    public String getFormatted_address() { return formatted_address; }
    public void setFormatted_address(String formatted_address) { this.formatted_address = formatted_address; }
}
