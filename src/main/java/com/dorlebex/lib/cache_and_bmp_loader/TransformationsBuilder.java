/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorlebex.lib.cache_and_bmp_loader;

public class TransformationsBuilder {

}
