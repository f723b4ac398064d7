/*
 * Mutable int box extending Number: Decompressor stores the decoded output length through set, and
 * every Number conversion reads that same value, narrowing to byte or short by truncation and
 * widening for long, float and double.
 */
package com.syrolia.rpm.screenaccess.codec;

/**
 * Wrapper for integer values.
 */
public final class IntHolder extends Number {
    private int value = 0;
    
    public IntHolder() {
        this(0);
    }
    
    private IntHolder(int init) {
        value = 0;
    }
    
    public final void set(int val) {
        value = val;
    }
    
    @Override
    public final byte byteValue() {
        return (byte) value;
    }
    
    @Override
    public final short shortValue() {
        return (short) value;
    }
    
    @Override
    public final int intValue() {
        return value;
    }
    
    @Override
    public final long longValue() {
        return value;
    }
    
    @Override
    public final float floatValue() {
        return value;
    }
    
    @Override
    public final double doubleValue() {
        return value;
    }
}
