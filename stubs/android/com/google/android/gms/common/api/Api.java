// Stand-in for Google Play services' Api: a named part of Play services that a client can ask for.
package com.google.android.gms.common.api;

public final class Api
{
    private final String name;

    public Api(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
