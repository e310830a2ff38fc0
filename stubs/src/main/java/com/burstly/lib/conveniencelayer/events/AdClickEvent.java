package com.burstly.lib.conveniencelayer.events;

/** Stand-in for the ad network's event of that name. */
public class AdClickEvent
{
}
