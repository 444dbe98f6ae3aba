/*
 * Mutable id and title pair with public fields and no methods.
 */
package com.elmelor.didi.data.mo;

public class PagerTitle {
	public String id;
	public String title;
}
