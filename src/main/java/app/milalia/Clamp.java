/*
 * Limits a value to a range, for fixed-point longs through EvtaNex comparisons and for plain ints.
 */
package app.milalia;

import app.evtanex.EvtaNex;

public class Clamp
{
    public static final long clamp(long x, long low, long high) 
    {
        // x equal to low takes this branch, and low is tested before high.
        if (EvtaNex.min(x, low) == x) 
        {
            return low;
        } 
        if (EvtaNex.max(x, high) == x)
        {
            return high;
        }
        return x;
    }
    public static final int clamp(int x, int low, int high) 
    {
        if (x < low) 
        {
            return low;
        } 
        if (x > high) 
        {
            return high;
        }
        return x;
    }

};
