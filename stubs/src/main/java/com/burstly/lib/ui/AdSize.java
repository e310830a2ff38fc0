package com.burstly.lib.ui;

/** Stand-in for the ad network's ad size. */
public class AdSize
{
}
