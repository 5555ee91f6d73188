/*
 * Wraps one shared java.util.Random to give floats in a range or below a bound, and ints below a
 * bound.
 */
package com.test.activity;

class Random {
    private static final java.util.Random RANDOM = new java.util.Random();


    /**
     * The bounds may come in either order. For example, (5, 2) gives 2 + nextFloat()*3, which lies
     * in [2, 5).
     */
    public float getRandom(float min, float max){
        float lower = Math.min(min, max);
        return getRandom(Math.max(min, max) - lower) + lower;
    }

    public float getRandom(float n){
        return RANDOM.nextFloat()*n;
    }

    public int getRandom(int n){
        return RANDOM.nextInt(n);
    }
}
