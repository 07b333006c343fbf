// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

/**
 * Reply of the MultiChannel command: the app only needs to know that the device answered (a
 * device-split stream is possible), so no value of it is read.
 */
public class MultiChannel {
}
