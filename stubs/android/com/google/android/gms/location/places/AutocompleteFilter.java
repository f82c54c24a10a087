// Stand-in for Google Play services' AutocompleteFilter: which kinds of place an autocomplete lookup returns.
package com.google.android.gms.location.places;

public final class AutocompleteFilter
{
    public static class Builder
    {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter)
        {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build()
        {
            return new AutocompleteFilter(typeFilter);
        }
    }

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter)
    {
        this.typeFilter = typeFilter;
    }
}
