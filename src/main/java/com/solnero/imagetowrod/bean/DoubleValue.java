package com.solnero.imagetowrod.bean;

/**
 * <p>Title: DoubleValue</p>
 */
public class DoubleValue<T,E> {
    public T left;
    public E right;
}
