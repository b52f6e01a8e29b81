/*
 * Plain holder pairing a plan name with its price in public fields.
 */
package com.solnero.imagetowrod.bean;

public class Scheme {
    public String name;
    public Double price;

    public Scheme(String name, Double price) {
        this.name = name;
        this.price = price;
    }
}
