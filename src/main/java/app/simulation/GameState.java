package app.simulation;

import static app.simulation.GameConstants.*;

import app.evtanex.EvtaNex;
import app.milalia.Clamp;
import app.milalia.RandomSource;
import renvitia.ItemStats;
import signal.Abort;
import signal.Cancel;
import signal.CodedSignal;
import signal.Halt;
import signal.Pause;
import signal.Retry;

public class GameState
{

    public String                 name;
    public String                 secondaryName;
    
    /**
     * Indexed by unit type, parallel to the GameConstants unit arrays.
     */
    public int []                 unitCounts     = { 2, 1, 0, 0   }; // How many units of each type the player has deployed
    public int                    budget =   1000; // Amount of cash the player has
    public int                    capacity    = 10000;
    public int                    reserve     = 2000;
    public int                    level       = 1000;
    public int                    allocation  = 0;
    public int                    upkeep      = 0;     // How much capacity we shed 
    public int                    bonus       = 0;
    public int                    minThreshold   = 0;
    public int                    midThreshold   = 0;
    public int                    maxThreshold   = 0;
    
    public long                          growthRate  = rateC;
    public long                          decayRate  = rateD;
    public long                          ratio = 0;

    public long           weightA = 0;
    public long           weightB = 0;
    public long                    weightC;
    public long                    weightD;


    public int []                    incomes = { 0, 0, 0, 0 }; // Income by unit type
    public int []                 maintenance  = { 0, 0, 0, 0 }; // Cost by unit type
    public int                    baseIncome  = 0;
    public int                    extraIncome  = 0;
    public int                    baseCost  = 0;
    public int                    turnIncome; // Total for all units this round
    public int                    totalCost; // Total for all units this round

    // Attack range
    public int                attackMin    = 1;
    public int                attackMax    = 3;
    // Defence range
    public int                    defenceMin    = 1;
    public int                    defenceMax    = 3;

    public int                     strategy    = 0; // Kind of attack carried out
    public int                     transferred = 0; 
    public GameState partner     = null;
    public boolean                  succeeded   = false; // Whether the last attack succeeded

    /**
     * The stage index points into this table. The stage cannot advance past the last entry.
     */
    public final static int [] levelThresholds  = { 0, 1500, 2222, 3000, 4000, 5500, 7000, 9000, 11000, 15000, 20000 };
    
    // Unit counts required for each stage, per unit type
    public final static int [][]   requirements = {
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 12,0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 12,12 }
        };


    public int       stage = 0;
    public int                    previousStage = 0;      // Where we were last time
    public boolean                  stageAdvanced = false; // Set iff we moved to the next stage
    
    public int                    budgetChange = 0;
    public int                    levelDelta = 0;
    public int                    capacityDelta    = 0;
    
    // Why the game ended: 0 for a too low level, 1 for debt
    public byte                   stopReason  = -1;

    public int []                 deficits= { 0, 0, 0, 0 };
    public int []                 extras   = { 0, 0 };
    public boolean                  autoMode = false;
    public int                    unitLimit = 2;

    public GameState( )
    {
    }
    
    /**
     * Thresholds come from the starting level, and the allocation starts at the middle threshold,
     * so the first rates give weightA = minWeight and weightB = minWeightB.
     */
    public GameState( String aName, boolean automatic, String pname )
    {
        if ( automatic )
        {
            attackMin  = autoAttackRange[ 0 ];
            attackMax  = autoAttackRange[ 1 ];
            defenceMin  = autoDefenceRange[ 0 ];
            defenceMax  = autoDefenceRange[ 1 ];            
        }
        autoMode  = automatic;
        name      = aName;
        secondaryName  = pname;
        
        computeThresholds( );
        allocation = midThreshold;
        computeRates( );
    }

    /**
     * Each step's order matters. The allocation check throws before anything changes. Rates use
     * thresholds from the old level. Thresholds are recomputed after the level moves, and income
     * follows upkeep and the item bonus.
     */
    public final void advance( int itemID ) throws CodedSignal
    {
        // Nothing advances once the game is over, at the last stage or for automatic players
        if ( isGameOver( ) || isMaxStage( ) || autoMode )
        {
            return;
        }
        
        previousStage = stage;

        // These fields briefly hold the starting values; they become the step's changes at the
        // end.
        budgetChange = budget;        
        levelDelta = level;
        capacityDelta = capacity;

        requireAllocation( );
        
        computeRates( );
        computeWeights( );

        // Level moves by the balance of the four weights
        long delta = 0L + level * weightA - level * weightB + level * weightC - level * weightD;
        
        this.level += EvtaNex.round(delta);
        // 0 is lowest possible level
        if ( level < 0 )
        {
            level = 0;
        }
        

        // Recompute thresholds when level changes
        computeThresholds( );

        computeUpkeep( );

        ItemStats.applyItemBonus( this, itemID );

        computeIncome( );
        
        computeCost( );
        budget += turnIncome;
        budget -= totalCost;
        
        // Moving up needs both the next level threshold and every unit type's count requirement
        // for that stage. At most one stage is gained per call.
        if ( ( stage + 1 < levelThresholds.length ) && ( level >= levelThresholds[ stage + 1 ] ) &&
             ( unitCounts[ 0 ] >= requirements[ 0 ][ stage + 1 ]) && (unitCounts[ 1 ] >= requirements[ 1 ][ stage + 1 ]) && (unitCounts[ 2 ] >= requirements[ 2 ][ stage + 1 ])  && (unitCounts[ 3 ] >= requirements[ 3 ][ stage + 1 ]) )
        {
            stage++;
            stageAdvanced  =true;
        }
        else
        {
            stageAdvanced  =false;
        }

        budgetChange = budget - budgetChange;
        levelDelta = level - levelDelta;
        capacityDelta = capacity - capacityDelta;
    }

    final public void requireFunds( int withdrawal ) throws Abort
    {
        if ( withdrawal > budget )
        {
            throw new Abort( );
        }
    }

    /**
     * level * scaleA is fixed point. At level 1000 with growthRate 0.15, baseIncome = 1000 × 7.875
     * × 0.15 = 1181.25, which rounds to 1181.
     */
    final public void computeIncome( )
    {
        turnIncome = 0;
        baseIncome = (int) EvtaNex.round( EvtaNex.multiply( level * scaleA, growthRate ) );
        turnIncome += baseIncome; 
        extraIncome = (int) EvtaNex.round( EvtaNex.multiply( level * scaleB, decayRate ));
        turnIncome += extraIncome; 
        
        
        for ( int i = 0; i < unitCounts.length; i++ )
        {
            // How many units of that class are unlocked at this level  
            int activatedNum = level / unitSteps[ i ];

            if ( activatedNum > unitCounts[ i ] )
                activatedNum = unitCounts[ i ];
            
            // All unlocked units yield their full income  
            long unit = EvtaNex.toFixed( activatedNum ) * baseIncomes[ i ];

            // A partially unlocked unit yields a share
            if ( activatedNum < unitCounts[ i ] )
            {
                // The share is the leftover level over one step, so level 1250 with step 500 and 3
                // units gives 2 full units plus 0.5 of the third.
                unit += ( EvtaNex.toFixed( level - activatedNum * unitSteps[ i ] ) / unitSteps[ i ]  ) * baseIncomes[ i ];
            }

            // Income lost to the growth and decay rates
            long speedInfluenceLow = EvtaNex.multiply( minRatios[ i ], EvtaNex.multiply( growthRate, growthRate ));
            long speedInfluenceHigh = EvtaNex.multiply( maxRatios[ i ],EvtaNex.multiply( decayRate, decayRate ));

            long incomeMod = EvtaNex.multiply( unit, speedInfluenceLow ) + EvtaNex.multiply( unit, speedInfluenceHigh );
            // The loss is capped at the full income, so a unit type never yields negative income.
            long incomeModifier = Clamp.clamp( incomeMod, 0, unit );
            unit -= incomeModifier;
            
            incomes[ i ] = (int) EvtaNex.round( unit );
            
            turnIncome += incomes[ i ];
        }
    }

    final public void computeCost( )
    {
        totalCost = 0;
        // Integer halves of each range: attack 1..3 and defence 1..3 give (2 + 2) × 100 = 400.
        baseCost = ((attackMin + attackMax )/2 + (defenceMin + defenceMax)/2 )*100;
        totalCost += baseCost; 
        
        for ( int i = 0; i < unitCounts.length; i++ )
        {
            maintenance[ i ] = unitCounts[ i ] * upkeepRates[ i ];
            
            totalCost += maintenance[ i ];
        }        
    }

    // Converts an amount of capacity to its price, rounded down
    public final int convertRounded( int src, boolean buy )
    {
        long cost;
        
        if ( buy )
            cost = src * GameState2.buyPrice;
        else
            cost = src * GameState2.sellPrice;
        cost -= EvtaNex.parseFixed("0.5");
        return (int)EvtaNex.round( cost );
    }
    
    public  final void buyCapacity( int purchase ) throws Abort
    {
        int cost = convertRounded( purchase, true );

        requireFunds( cost );
        budget -= cost;
        capacity += purchase;
    }

    public final void sellCapacity( int capacity_loss ) throws Cancel
    {
        // Check for capacity bounds
        requireCapacity( capacity_loss );
        
        int compensation = convertRounded( capacity_loss, false );
        budget += compensation;
        capacity -= capacity_loss;
    }

    public final void allocate( int amount ) throws CodedSignal
    {
        // Check for capacity bounds
        if ( amount > capacity )
        {
            throw new CodedSignal( amount );
        }
        allocation = amount;
    }

    public final void requireCapacity( int capacity_loss ) throws Cancel
    {
        if ( capacity_loss > capacity )
        {
            throw new Cancel( );
        }
    }

    public final void requireAllocation( ) throws CodedSignal
    {
        // Check for capacity bounds
        if ( allocation > capacity )
        {
            throw new CodedSignal( allocation );
        }
    }
    
    final public void computeUpkeep( )
    {
        capacity -= allocation;
        // The allocation comes off first, so upkeep is a random 5% to 20% of what remains.
        upkeep     = (int) EvtaNex.round ( capacity *  RandomSource.shared.nextLongBetween( shareA, shareB ) );
                
        int activatedNum  = level / unitSteps[ 0 ];
        if ( activatedNum > unitCounts[ 0 ] )
            activatedNum = unitCounts[ 0 ];
        
        // Fully unlocked type-0 units earn baseAmount each, scaled by the mean of
        // GameState2.bonusRate and the current ratio.
        long eq     = EvtaNex.multiply( activatedNum * baseAmount, ( GameState2.bonusRate + ratio ) / 2L );

        if ( activatedNum < unitCounts[ 0 ] )  // partially unlocked units give only a share
        {
            long delta0  = EvtaNex.multiply( EvtaNex.toFixed( level - activatedNum * unitSteps[ 0 ])  / unitSteps[0], baseAmount );
            
            eq += delta0;
        }

        this.bonus = (int) EvtaNex.round( eq); 
        
        // Upkeep is removed before the bonus is added. Capacity is not clamped and can go
        // negative.
        capacity -= upkeep;
        capacity += bonus;
    }

    public final int convertAmount( int currency, boolean buy )
    {
        if ( buy )
        {
            currency = (int) EvtaNex.round( GameState2.buyPrice * currency );
        }
        else
        {
            currency = (int) EvtaNex.round( GameState2.sellPrice * currency );
        }
        return currency;
    }

    public final void addReserve( int quantity ) throws Abort, Retry
    {
        // The reserve is capped at 35000. The cap is checked before funds, so Retry takes priority
        // over Abort.
        if ( ( reserve + quantity ) > 35000 )
        {
            throw new Retry( );
            
        }        
        
        int compensation = convertAmount( quantity, true );
        requireFunds( compensation );
        budget -= compensation;
        reserve += quantity;
    }

    public final boolean withdrawReserve( int quantity ) throws Retry
    {
        // Can't sell more than we have
        if ( quantity > reserve )
        {
            throw new Retry( );
        }
                
        int compensation = convertAmount( quantity, false );
        budget  += compensation;
        reserve -= quantity;

        return rebalanceUnits( );
    }

    // Removes units the reserve cannot sustain, returns whether any were lost
    public final boolean rebalanceUnits( )
    {
        boolean loss = false;
        
        for ( int i = 0; i < unitCounts.length; i++ )
        {
            // Integer division truncates toward zero, so only whole missing units count. reserve
            // 2000 with 3 units costing 1000 gives -1, and one unit is removed.
            deficits[ i ] = (reserve - unitCounts[ i ] * unitReserves[ i ]) / unitReserves[ i ];
            
            if ( deficits[ i ] > 0 )
            {
                deficits[ i ] = 0;            
            }
            // Surpluses were zeroed above, so after the flip deficits holds the units removed,
            // never a negative count.
            deficits[ i ] = (-1)*deficits[ i ];
            unitCounts[ i ] -= deficits[ i ];

            if ( deficits[ i ] != 0 )
            {
                loss  = true;
            }
        }
        return loss;
    }
    
    /**
     * At level 1000 the thresholds are 550, 4500 and 5300. At level 0 all three are 0.
     */
    final public void computeThresholds( )
    {
        minThreshold = (int)EvtaNex.round( level * minThresholdRatio );
        midThreshold = (int)EvtaNex.round( level * targetValue );
        maxThreshold = (int)EvtaNex.round( level * maxThresholdRatio );
    }


    /**
     * The try blocks exist for level 0: the equal thresholds make a span zero, the division
     * throws, and the value falls back to 0.
     */
    final public void computeRates( )
    {
        try
        {
            // weightA grows with the allocation above the middle threshold
            int span = ( maxThreshold - midThreshold );

            // Maps the allocation from mid to max onto 0..1. The clamp below handles values
            // outside that range.
            weightA = (EvtaNex.toFixed( allocation - midThreshold ) ) / span;

            weightA = Clamp.clamp( weightA, 0, EvtaNex.toFixed( 1 ) );
            
            long delta  = EvtaNex.multiply( weightA, maxWeight - minWeight );
            // Maps 0..1 linearly onto [minWeight, maxWeight], so an allocation at the middle
            // threshold gives minWeight.
            weightA = delta + minWeight;

            weightA = Clamp.clamp( weightA, minWeight, maxWeight );
        }
        catch( java.lang.ArithmeticException e )
        {
            weightA = 0;
        }
        
        // weightB grows with the allocation below the middle threshold
        try
        {
            int span = ( midThreshold - minThreshold );            
            weightB = (EvtaNex.toFixed( midThreshold - allocation ) ) / span;
            
            weightB = Clamp.clamp( weightB, 0, EvtaNex.toFixed( 1 ) );
            long delta  = EvtaNex.multiply( weightB, maxWeightB - minWeightB );
            weightB = delta + minWeightB;

            weightB = Clamp.clamp( weightB, minWeightB, maxWeightB );
        }
        catch( java.lang.ArithmeticException e )
        {
            weightB = 0;
        }

        
        try
        {
            long delta;
            if ( allocation < midThreshold )
            {
                // Runs from 0 at minThreshold up to ratioA at midThreshold.
                delta  = EvtaNex.multiply( EvtaNex.toFixed( 1 ) - EvtaNex.toFixed( midThreshold - allocation ) /( midThreshold - minThreshold ), ratioA - zeroRatio );
                ratio = delta + zeroRatio;
            }
            else
            {
                // At midThreshold the factor is 1 - 1 = 0, giving ratioA. At maxThreshold it is 1,
                // giving ratioA + (ratioB - ratioA).
                delta  = EvtaNex.multiply( EvtaNex.toFixed( 1 ) + EvtaNex.toFixed( allocation - maxThreshold )  / ( maxThreshold - midThreshold), ratioB - ratioA );
                ratio = delta + ratioA;
            }
            delta = EvtaNex.multiply( growthFloor, EvtaNex.multiply( growthRate, growthRate ) );
            long delta2 = EvtaNex.multiply( decayFloor, EvtaNex.multiply( decayRate, decayRate ) );
            ratio = ratio - delta;
            ratio = ratio - delta2;
            
            // Must be in 0..1
            ratio = Clamp.clamp( ratio, 0, EvtaNex.toFixed( 1 ) );
        }
        catch( java.lang.ArithmeticException e )
        {
            ratio = 0;
        }
        
    }

    /**
     * weightD shrinks as ratio rises and weightC grows with it. Both must be recomputed after
     * computeRates has updated ratio.
     */
    final public void computeWeights( )
    {
        long delta  = EvtaNex.multiply(EvtaNex.toFixed( 1 ) - ratio, tinyRate ); 
        delta += EvtaNex.multiply(growthRate, growthRate)/2 ;
        delta += EvtaNex.multiply(decayRate, decayRate)/4 ;

        weightD = delta;

        delta  = EvtaNex.multiply( ratio, smallRate );
        weightC = delta;
    }


    final public int unitCapacity( int i )
    {
        return (reserve/unitReserves[ i ]);
    }

    final public int unitCost( int i, int count )
    {
        return( unitPrices[ i ] * count );
    }

    final public void buyUnits( int i, int count ) throws  Halt, Abort
    {
        // The price is unitPrices[i] per unit. Funds are checked before the reserve limit, so
        // Abort takes priority over Halt.
        int cost = unitCost( i, count );
        // Can't go into debt by buying units
        requireFunds( cost );

        // The total count may not exceed what the reserve sustains at unitReserves[i] per unit.
        if ( unitCounts[ i ] + count > unitCapacity( i ) )
            throw new Halt( );
        
        budget    -= cost;

        unitCounts[ i ] += count;
    }


    final public void sellUnits( int i, int count ) throws  Pause
    {
        // Too many sold
        if ( unitCounts[ i ] < count )
        {
            throw new Pause( );
        }
        unitCounts[ i ] -= count;
        
        // Selling refunds the full unit price.
        int cost = unitCost( i, count );
        budget    += cost;
    }

    final public int nextUpgradeCost( )
    {
        // The defaults give 100 + 100 × (2 + 4) = 700. The defence range counts in full while
        // only half the attack range does.
        return 100+100*((attackMin + attackMax)/2 + (defenceMin + defenceMax));        
    }
    
    final public void upgrade( boolean attack ) throws  Abort
    {
        int cost = nextUpgradeCost( );

        if ( cost > budget ) 
        {
            throw new Abort( );
        }
        // true raises both attack bounds; false raises both defence bounds. Each call widens
        // nothing, only shifts the range up by one.
        if ( attack  )
        {
            attackMin++;
            attackMax++;
        }
        else
        {
            defenceMin++;
            defenceMax++;
        }
        budget -= cost;
    }   

    // The attacker's roll against this player's defence decides the outcome
    final public boolean attackedBy( GameState attacker )
    {
        attacker.succeeded = false;
        GameState defender = this;
        // Each side rolls inclusively within its own range, and a tie goes to the defender.
        if ( RandomSource.shared.nextIntBetween( attacker.attackMin, attacker.attackMax ) > RandomSource.shared.nextIntBetween( defender.defenceMin, defender.defenceMax ) )
        {
            attacker.succeeded = true;
            switch ( attacker.strategy )
            {
                case 0:
                    // Take part of the budget
                    attacker.transferred = (int) EvtaNex.round( defender.budget * mediumRate );
                    defender.budget -= attacker.transferred;
                    attacker.budget += attacker.transferred;
                    break;
                case 1:
                {
                    // Destroy part of every unit type
                    attacker.transferred = 0;
                    for ( int i = 0; i < defender.unitCounts.length; i++ )
                    {
                        int destroyed = (int) EvtaNex.round( defender.unitCounts[ i ] * mediumRateB );
                        attacker.transferred += destroyed;
                        defender.unitCounts[ i ] -= destroyed;
                    }
                    break;
                }
                case 2:
                    // Lower the level
                    attacker.transferred = (int) EvtaNex.round( defender.level * lowRate );
                    defender.level -= attacker.transferred;
                    break;
                case 3:
                    // Take part of the level
                    attacker.transferred = (int) EvtaNex.round( defender.level * lowRateB );
                    defender.level -= attacker.transferred;
                    attacker.level += attacker.transferred;
                    break;
                default:
                    break;
            }
            attacker.succeeded = true;
            return true;
        }
        return false;
    }

    final public boolean isMaxStage( )
    {
        return ( stage + 1 >= levelThresholds.length );
    }

    /**
     * This also records stopReason. A low level is checked first, so it wins when both conditions
     * hold.
     */
    final public boolean isGameOver( )
    {
        // Lost if the level became low
        if ( level < 30 )
        {
            stopReason = 0;
            return true;
        }
        else if ( budget < 0 )
        {
            stopReason = 1;
            return true;
        }
        return false;
    }        
};
