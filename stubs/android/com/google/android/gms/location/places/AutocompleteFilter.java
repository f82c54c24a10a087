// Stand-in for Google Play services' AutocompleteFilter: which kinds of place an autocomplete lookup returns; never used here, as the lookup never runs.
package com.google.android.gms.location.places;

public final class AutocompleteFilter
{
    public static class Builder
    {
        public Builder setTypeFilter(int typeFilter)
        {
            return this;
        }

        public AutocompleteFilter build()
        {
            return new AutocompleteFilter();
        }
    }

    private AutocompleteFilter()
    {
    }
}
