/*
 * Serializable image record with id, name, shijian and pic strings; it has getters only, so values
 * must be written into the fields directly.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

public class IndexPicResult implements Serializable
{
	private String id;
	private String name;
	private String shijian;
	private String pic;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getShijian() {
		return shijian;
	}
	public String getPic() {
		return pic;
	}
}
