package com.dorlebex.sdk.api;

public final class R
{
    private R()
    {
        super();
    }
}
