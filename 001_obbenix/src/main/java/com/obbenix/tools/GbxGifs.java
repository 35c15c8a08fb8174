package com.obbenix.tools;

/**
 * Image data embedded in the tools. The logo is a blank placeholder: a 1x1 transparent GIF.
 */
public class GbxGifs {

/**
 * Raw GIF bytes, in the form GbxImagePanel.bytes decodes.
 */
static byte[] logoBytes = {
    71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33, -7, 4, 1, 0, 0,
    0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59 };
}
