/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls (the type alone). */
package com.mobvista.msdk.out;

public class Frame {
}
