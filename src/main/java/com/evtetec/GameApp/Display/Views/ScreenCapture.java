package com.evtetec.GameApp.Display.Views;

/**
 * Empty placeholder; screen capture is not implemented in this class.
 */
public class ScreenCapture
{

}
