/*
 * Shared constants: an image save path, a network-failure message, and the two response codes that
 * force logout.
 */
package com.selsavan.common;

public class Constant {
	public static final String SAVE_IMG_PATH = "/selsavan/IMGS/";
	public static final String MSG_ERROR = "网络信号不给力，请您稍后再试";
	public final static int PROHBITE_CODE = 1006;
	public final static int UNLODIN_CODE = 1002;
}
