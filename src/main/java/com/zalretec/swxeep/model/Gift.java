/*
 * Holds one offers-list gift as five strings, stored by the constructor and read back through
 * getters; no setter changes them.
 */
package com.zalretec.swxeep.model;

public class Gift
{
    private String id;
    private String name;
    private String description;
    private String logo;
    private String price;

    /**
     * Nothing is checked; a null argument comes back as null.
     */
    public Gift(String id, String name, String description, String logo, String price)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.price = price;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getLogo()
    {
        return logo;
    }

    public String getPrice()
    {
        return price;
    }
}
