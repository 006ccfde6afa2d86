package app.simulation;

import app.evtanex.EvtaNex;

public class GameConstants
{
    /**
     * These are parsed once when the class initializes. Each holds a 24-bit fixed-point value.
     */
    public static final long minBuyPrice    = EvtaNex.parseFixed("0.5");
    public static final long maxBuyPrice   = EvtaNex.parseFixed("1.3");
 
    public static final long        minSellShare    = EvtaNex.parseFixed("0.7");
    public static final long        maxSellShare     = EvtaNex.parseFixed("0.9");
 
    public static final long       minMarketRate    = EvtaNex.parseFixed("0.5");
    public static final long       maxMarketRate     = EvtaNex.parseFixed("1");
    public static final long       minBonusShare  = EvtaNex.parseFixed("0.7");
    public static final long       maxBonusShare      = EvtaNex.parseFixed("0.9");
 


    // ------------------------------------------------------------------------------------------------------------------
    // Units
    //

    // Price per unit of each type
    public static final int []     unitPrices = { 1000, 2000, 3000,  5000 };
 
    // Reserve needed to sustain one unit of each type
    public static final int []     unitReserves      = { 1000, 1000, 2000, 2000 };
 
    // Baseline income per deployed unit
    public static final int []     baseIncomes    = {  200, 1250,    0, 0 };
 
    // Cost per unit every cycle
    public static final int []     upkeepRates    = {   10,   10, 500, 750 };
 
    /**
     * The arrays from unitPrices to unitSteps are indexed by unit type and must all have four
     * entries to match unitCounts.
     */
    public static final long []    minRatios      = { EvtaNex.parseFixed("3"), EvtaNex.parseFixed("5"), 0, 0 };
    public static final long []    maxRatios      = { EvtaNex.parseFixed("3"), EvtaNex.parseFixed("3"), 0, 0 };
 
    // Level required per deployed unit
    public static final int []     unitSteps      = { 500, 500, 1, 1  };
 
    
    // ------------------------------------------------------------------------------------------------------------------
    // Level
    //
    public static final long growthFloor      = EvtaNex.parseFixed("1");  //  Used by computeRates
    /**
     * The growth and decay floors scale the squared rates that computeRates subtracts from ratio.
     */
    public static final long decayFloor      = EvtaNex.parseFixed("1");   //  Used by computeRates

    // Threshold factors applied to the level
    public static final long targetValue        = EvtaNex.parseFixed("4.5");
    /**
     * The min, target and max ratios must stay in rising order (0.55 < 4.5 < 5.3) so both
     * threshold spans in computeRates are positive for a positive level.
     */
    public static final long  minThresholdRatio   = EvtaNex.parseFixed("0.55");
    public static final long  maxThresholdRatio = EvtaNex.parseFixed("5.3");
    

    // Limits
    public static final long minWeight      = EvtaNex.parseFixed("0.01");  // Lower bound for weightA
    /**
     * computeRates maps the allocation into [minWeight, maxWeight] for weightA.
     */
    public static final long maxWeight      = EvtaNex.parseFixed("0.09");  // Upper bound for weightA

    public static final long minWeightB     = EvtaNex.parseFixed("0.01");  // Lower bound for weightB
    public static final long maxWeightB     = EvtaNex.parseFixed("0.90");  // Upper bound for weightB

 
    
 
    // ------------------------------------------------------------------------------------------------------------------
    // Income & cost
    //  
    
    public static final long baseAmount   = EvtaNex.parseFixed("1750");
 
    // Range of the capacity share lost as upkeep
    public static final long shareA = EvtaNex.parseFixed("0.05");
    /**
     * computeUpkeep draws a random share between shareA and shareB of the remaining capacity each
     * cycle.
     */
    public static final long shareB = EvtaNex.parseFixed("0.2");
  
    // Level based income factors
    public static final long scaleA = EvtaNex.parseFixed("7.875");
    public static final long scaleB = EvtaNex.parseFixed("4.725");
 
    // Initial growth and decay rates
    public static final long rateC = EvtaNex.parseFixed("0.15");
    public static final long rateD = EvtaNex.parseFixed("0.15");
    
    // Bounds for the ratio
    public static final long ratioA = EvtaNex.parseFixed("0.8");
    public static final long zeroRatio = EvtaNex.parseFixed("0");
    /**
     * The ratio runs from zeroRatio to ratioA below the middle threshold and from ratioA towards
     * ratioB above it.
     */
    public static final long ratioB = EvtaNex.parseFixed("0.86");



    // ------------------------------------------------------------------------------------------------------------------
    // Level intermediate factors
    //

    public static final long smallRate  = EvtaNex.parseFixed("0.015");
    public static final long tinyRate  = EvtaNex.parseFixed("0.01");



    // ------------------------------------------------------------------------------------------------------------------
    // Attack effects
    //

    // Share of budget and of units taken
    public static final long mediumRate = EvtaNex.parseFixed("0.3");
    public static final long mediumRateB = EvtaNex.parseFixed("0.3");
 
    // Share of level taken
    public static final long lowRate = EvtaNex.parseFixed("0.2");
    public static final long lowRateB = EvtaNex.parseFixed("0.05");
 

 
    // ------------------------------------------------------------------------------------------------------------------
    // 
    //

    public static final int [] autoAttackRange       = { 0, 1 };
    public static final int [] autoDefenceRange   = { 0, 1 };

    /**
     * The ranges above replace the attack and defence ranges for automatic players.
     */
    public static final int [] upgradePeriods      = { 7, 7 }; 

};
