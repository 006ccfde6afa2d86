package app.milalia;

import app.evtanex.EvtaNex;
import java.util.Random;

public class RandomSource extends Random
{
    
    public RandomSource( )
    {
        super( );
    }

    final public int randomInt()
    {
        return nextInt();
    }

    // Return an integer in range [lower, upper]
    final public int nextIntBetween(int lower, int upper)
    {
        // Equal bounds return without drawing a value.
        if (lower == upper)
        {
            return lower;
        }

        int base = upper + 1; // common base
        int val = randomInt();  // get a random value
        
        // -(val + 1) stays positive even for the minimum int, which -val does not
        if (val < 0)
            val = -(val + 1);
            
        // Return lower .. upper
        return val % (base - lower) + lower;
    }

    // Return a fixed point value within 0 -> 1.0 , used later for weighting 
    final public long nextBits()
    {
        return next( EvtaNex.getFractionBits());
    }

    /**
     * Scales a [0, 1) fraction onto the span, so the result is in [lower, upper) up to multiply's
     * truncation.
     */
    final public long nextLongBetween( long lower, long upper )
    {
        return EvtaNex.multiply( nextBits(), (upper - lower) ) + lower;
    }

    /**
     * A single shared generator serves upkeep draws and attack rolls alike.
     */
    public static RandomSource shared = new RandomSource();
    
};
