/*
 * Mutable static settings; until assigned, BASE_URL is null and GPS_PROVIDED false.
 */
package com.garlevel.entregador.util;

public class Constant {
    public static String BASE_URL;
    public static boolean GPS_PROVIDED;
}
