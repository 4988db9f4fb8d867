/*
 * Holds one attribute id array for FlowLayout and two indexes into it: 0 by default and 1.
 */
package com.bravovio.flowlayout;

public final class R$styleable
{
	public static int[] FlowLayout = {2130969456, 2130969890};
	public static int FlowLayout_fl_direction;
	public static int FlowLayout_fl_horizontal_margin = 1;
}
