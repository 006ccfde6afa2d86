/*
 * Fixed-point arithmetic on long values with 24 fraction bits, so toFixed(1) is 16777216.
 * parseFixed builds values from decimal text. multiply and divide work on magnitudes, shed low
 * bits when operands grow too large, and restore the scale afterwards. round and append add a half
 * step before truncating.
 */
package app.evtanex;

public abstract class EvtaNex
{
    private static int   fractionBits   = 24;  // Number of bits in the fractional part
    private static int   decimalDigits  = 8;   // Fractional decimal digits
    private static long  decimalScale   = 100000000L;
    private static long  fractionMask   = (1L << fractionBits) - 1;
    private static long  zero           = 0L;
    private static long  unit           = 1L << fractionBits;
    private static final long[] presetValues   = new long [] { unit, 45605201L, 123967790L , 336979391L, 916004956L };
    private static final long  initialValue    = 52707178L;

    public  static long   defaultValue = initialValue;
    public  static long   secondPreset = presetValues[1];

    public  static final int getFractionBits()
    {
        return fractionBits;
    }    
    /**
     * Rounds half away from zero: 1.5 becomes 2 and -1.5 becomes -2, while -0.2 becomes 0.
     */
    public static final long round( long fp )
    {
        // Rounds the magnitude, since the arithmetic shift floors, and gives back the sign
        return fp < 0 ? -( append( -fp, 0 ) >> fractionBits ) : append( fp, 0  ) >> fractionBits;
    }
    
    public static final long toFixed( long integer )
    {
        return integer << fractionBits;
    }
    
    public static final long parseFixed( String text )
    {
        int start = 0;
        if ( text.charAt( 0 ) == '-' )
        {
            // Negative number, start parsing from 1st digit
            start = 1;
        }
        // Stays "-1" when there is no decimal point, so the fraction step below adds nothing: -1 +
        // 1 is 0.
        String fraction = "-1";

        // Find position of decimal point
        int end = text.indexOf( '.' );
        if ( end >= 0 )
        {
            fraction = text.substring(end + 1, text.length());
            while ( fraction.length() < decimalDigits )
            {
                fraction += '0';
            }
            if ( fraction.length() > decimalDigits )
            {
                fraction = fraction.substring(0, decimalDigits);
            }
        }
        else
        {
            // The number is integer
            end = text.length();
        }
        // Text such as "-.5" or ".5" has no integer digits and gives 0 here; the sign is applied
        // only after the magnitude is built.
        long ipart = ( start == end ) ? 0 : Long.parseLong( text.substring( start, end ) );

        long   longNumber;
        long mid_point = Long.parseLong(fraction) + 1;

        // For "0.5" the fraction is 50000000, plus one gives 50000001, and 16777216 × 50000001 /
        // 100000000 truncates to 8388608, half of unit.
        longNumber = (ipart << fractionBits) + ((unit * mid_point) / decimalScale );

        return start == 1 ? - longNumber : longNumber;
    }

    public static final long max( long l1, long l2 )
    {
        return ( l1 >= l2 ) ? l1 : l2;
    }
    public static final long min( long l1, long l2 )
    {
        return ( l2 >= l1 ) ? l1 : l2;
    }


    /**
     * Adds 5 / 10^(afterDecimalPoint + 1) in fixed point with the sign of x; with 0 it adds
     * 8388608, one half, which round then truncates.
     */
    public static final long append(long x, int afterDecimalPoint)
    {
        long increment = 10;
        for (int i = 0; i < afterDecimalPoint; i++)
        {
            increment *= 10;
        }
        // Both arguments are whole numbers, so divide takes its integer path: (5 << 24) / 10.
        long roundUp = divide(toFixed(5L), toFixed(increment));

        if (x < 0) roundUp = -roundUp; 
        return x + roundUp;
    }

    public static final long multiply( long val1, long val2 )
    {
        long         z;
        boolean      isNegative = false;
                
        int  fBits = fractionBits;
        long intMask = fractionMask;
        
        // Fast paths when either operand is a whole number
        if ( ( val1 & fractionMask ) == 0 )
        {
            return (val1 >> fBits) * val2;
        }
        if ( ( val2 & fractionMask ) == 0 )
        {
            return val1 * ( val2 >> fBits );
        }

        isNegative = ( ( val1 < zero ) && ( val2 > zero ) ) || ( ( val1 > zero ) && ( val2 < zero ) );

        if ( val1 < zero )
            val1 = -val1;

        if ( val2 < zero )
            val2 = -val2;
            
        // Drop precision until the operands fit without overflow
        while ( max( val1, val2 ) >= ( 1L << ( 63 - fBits ) ) )
        {
            val1 >>= 1;
            val2 >>= 1;
            intMask >>= 1;
            fBits = fBits - 1;
        }
        // Splits each magnitude into integer and fraction parts and adds the four partial
        // products, each brought back to fBits fraction bits.
        z = ( (  ( val1 >> fBits ) * ( val2 >> fBits ) << fBits )
            + ( (( val1 & intMask ) * ( val2 & intMask ) >> fBits ) )
            + ( (( val1 & ~intMask ) * ( val2 & intMask ) >> fBits ) )
            + ( (( val1 & intMask ) * ( val2 & ~intMask ) >> fBits ) ) ) << fractionBits - fBits;
        
        // A sum that wraps past the sign bit comes out negative and raises ArithmeticException,
        // which computeRates catches.
        if ( z < 0 )
        {
            throw new java.lang.ArithmeticException("Overflow");            
        }

        return isNegative ? -z : z;
    }

    /**
     * Computes (v1 << fractionBits) / v2
     */
    public static final long divide (long val1, long val2)
    {
        boolean     isNegative = false;
        long        z;

        int         fBits = fractionBits;
        
        if ( val2 == unit )
        {
            return val1;
        }
        // A whole divisor needs only an integer division of the fixed dividend, truncating toward
        // zero; a zero divisor also lands here and throws ArithmeticException.
        if ( ( val2 & fractionMask ) == 0 )
        {
            return val1 / ( val2 >> fBits );
        }
            
        if ( ( ( val1 < zero ) && ( val2 > zero ) ) || ( ( val1 > zero ) && ( val2 < zero ) ) )
        {
            isNegative = true;
        }
        if ( val1 < zero )
        {
            val1 = -val1;
        }
        if ( val2 < zero )
        {
            val2 = -val2;
        }
        // Drop precision until the dividend can be shifted without overflow
        while ( max( val1, val2 ) >= ( 1L << ( 63 - fBits ) ) )
        {
            val1 >>= 1;
            val2 >>= 1;
            fBits = fBits - 1;
        }
        z = ( ( val1 << fBits ) / val2 ) << ( fractionBits - fBits );

        // Apply the appropriate sign
        return isNegative ? -z : z;
    }

    
};
