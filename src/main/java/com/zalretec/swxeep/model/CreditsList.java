/*
 * Holds a list of Gift items behind a getter and setter. The list is stored by reference, and the
 * no-argument constructor leaves it null.
 */
package com.zalretec.swxeep.model;

import java.util.ArrayList;

public class CreditsList
{
    private ArrayList<Gift> creditsList;

    public CreditsList(ArrayList<Gift> creditsList)
    {
        this.creditsList = creditsList;
    }

    public CreditsList()
    {

    }

    public ArrayList<Gift> getCreditsList()
    {
        return creditsList;
    }

    public void setCreditsList(ArrayList<Gift> creditsList)
    {
        this.creditsList = creditsList;
    }
}
