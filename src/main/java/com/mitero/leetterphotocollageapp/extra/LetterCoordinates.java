/*
 * Holds a fixed table mapping each lowercase letter key to a pair of integers stored under "x" and
 * "y". The constructor builds it into a static field, so the table is null until an instance is
 * made.
 */
package com.mitero.leetterphotocollageapp.extra;

import java.util.HashMap;

public class LetterCoordinates {
    /**
     * Static but assigned in the constructor, so each new LetterCoordinates replaces the shared
     * map with a fresh copy of the same values. Callers read it as
     * coordinates.get(letter).get("x"), for example "a" gives 107 and 101.
     */
    public static HashMap<String, HashMap<String, Integer>> coordinates;
    /**
     * Adds every key from "a" to "z", each mapped to its own inner map with exactly the keys "x"
     * and "y". A key outside that set, such as an uppercase letter, gets null from get, and
     * unboxing that null Integer into an int throws a NullPointerException.
     */
    public LetterCoordinates() {
        coordinates = new HashMap<>();
        // Each letter gets a new inner HashMap, so changing one letter's values does not affect
        // the others.
        HashMap<String, Integer> aCoordinate = new HashMap<>();
        aCoordinate.put("x", 107);
        aCoordinate.put("y", 101);
        coordinates.put("a",aCoordinate);
        HashMap<String, Integer> bCoordinate = new HashMap<>();
        bCoordinate.put("x", 143);
        bCoordinate.put("y", 99);
        coordinates.put("b",bCoordinate);
        HashMap<String, Integer> cCoordinate = new HashMap<>();
        cCoordinate.put("x", 132);
        cCoordinate.put("y", 92);
        coordinates.put("c",cCoordinate);
        HashMap<String, Integer> dCoordinate = new HashMap<>();
        dCoordinate.put("x", 144);
        dCoordinate.put("y", 100);
        coordinates.put("d",dCoordinate);
        HashMap<String, Integer> eCoordinate = new HashMap<>();
        eCoordinate.put("x", 162);
        eCoordinate.put("y", 100);
        coordinates.put("e",eCoordinate);
        HashMap<String, Integer> fCoordinate = new HashMap<>();
        fCoordinate.put("x", 181);
        fCoordinate.put("y", 100);
        coordinates.put("f",fCoordinate);
        HashMap<String, Integer> gCoordinate = new HashMap<>();
        gCoordinate.put("x", 121);
        gCoordinate.put("y", 92);
        coordinates.put("g",gCoordinate);
        HashMap<String, Integer> hCoordinate = new HashMap<>();
        hCoordinate.put("x", 136);
        hCoordinate.put("y", 100);
        coordinates.put("h",hCoordinate);
        HashMap<String, Integer> iCoordinate = new HashMap<>();
        iCoordinate.put("x", 278);
        iCoordinate.put("y", 100);
        coordinates.put("i",iCoordinate);
        HashMap<String, Integer> jCoordinate = new HashMap<>();
        jCoordinate.put("x", 170);
        jCoordinate.put("y", 96);
        coordinates.put("j",jCoordinate);
        HashMap<String, Integer> kCoordinate = new HashMap<>();
        kCoordinate.put("x", 112);
        kCoordinate.put("y", 100);
        coordinates.put("k",kCoordinate);
        HashMap<String, Integer> lCoordinate = new HashMap<>();
        lCoordinate.put("x", 174);
        lCoordinate.put("y", 100);
        coordinates.put("l",lCoordinate);
        HashMap<String, Integer> mCoordinate = new HashMap<>();
        mCoordinate.put("x", 97);
        mCoordinate.put("y", 100);
        coordinates.put("m",mCoordinate);
        HashMap<String, Integer> nCoordinate = new HashMap<>();
        nCoordinate.put("x", 136);
        nCoordinate.put("y", 100);
        coordinates.put("n",nCoordinate);
        HashMap<String, Integer> oCoordinate = new HashMap<>();
        oCoordinate.put("x", 117);
        oCoordinate.put("y", 92);
        coordinates.put("o",oCoordinate);
        HashMap<String, Integer> pCoordinate = new HashMap<>();
        pCoordinate.put("x", 161);
        pCoordinate.put("y", 100);
        coordinates.put("p",pCoordinate);
        HashMap<String, Integer> qCoordinate = new HashMap<>();
        qCoordinate.put("x", 107);
        qCoordinate.put("y", 67);
        coordinates.put("q",qCoordinate);
        HashMap<String, Integer> rCoordinate = new HashMap<>();
        rCoordinate.put("x", 129);
        rCoordinate.put("y", 100);
        coordinates.put("r",rCoordinate);
        HashMap<String, Integer> sCoordinate = new HashMap<>();
        sCoordinate.put("x", 147);
        sCoordinate.put("y", 92);
        coordinates.put("s",sCoordinate);
        HashMap<String, Integer> tCoordinate = new HashMap<>();
        tCoordinate.put("x", 140);
        tCoordinate.put("y", 100);
        coordinates.put("t",tCoordinate);
        HashMap<String, Integer> uCoordinate = new HashMap<>();
        uCoordinate.put("x", 135);
        uCoordinate.put("y", 95);
        coordinates.put("u",uCoordinate);
        HashMap<String, Integer> vCoordinate = new HashMap<>();
        vCoordinate.put("x", 105);
        vCoordinate.put("y", 100);
        coordinates.put("v",vCoordinate);
        HashMap<String, Integer> wCoordinate = new HashMap<>();
        wCoordinate.put("x", 34);
        wCoordinate.put("y", 100);
        // Keys are compared as strings, so "x" here names the letter and is unrelated to the "x"
        // key inside each inner map.
        coordinates.put("w",wCoordinate);
        HashMap<String, Integer> xCoordinate = new HashMap<>();
        xCoordinate.put("x", 106);
        xCoordinate.put("y", 100);
        coordinates.put("x",xCoordinate);
        HashMap<String, Integer> yCoordinate = new HashMap<>();
        yCoordinate.put("x", 105);
        yCoordinate.put("y", 100);
        coordinates.put("y",yCoordinate);
        HashMap<String, Integer> zCoordinate = new HashMap<>();
        zCoordinate.put("x", 137);
        zCoordinate.put("y", 101);
        // Later puts with an existing key would overwrite earlier ones, but each letter appears
        // once, so the table ends with 26 entries.
        coordinates.put("z",zCoordinate);
    }
}
