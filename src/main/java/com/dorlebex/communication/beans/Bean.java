/*
 * Empty abstract type with no fields or methods.
 */
package com.dorlebex.communication.beans;

public abstract class Bean
{
}
