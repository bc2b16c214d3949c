/*
 * A single static, mutable list of scan strings shared across the app.
 */
package com.garberex.compta.utils;

import java.util.ArrayList;
import java.util.List;

public class MySession {

    public static List<String> scans = new ArrayList<>();

}
