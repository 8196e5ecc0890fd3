/*
 * Holds a video's title, file path, ID, duration and size as public fields.
 */
package com.selsavan.model;

public class VideoEntity {
	public String	title;
	public String	filePath;
	public int		ID;
	public int		duration;
	public int		size;
}
