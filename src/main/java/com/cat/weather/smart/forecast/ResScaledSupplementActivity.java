/*
 * Declares an empty subclass of ao with no members.
 */
package com.cat.weather.smart.forecast;

import com.cat.ao;

public class ResScaledSupplementActivity extends ao {
}
