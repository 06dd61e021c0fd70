/*
 * Callback receiving detected text rectangles, and a boolean result with two strings.
 */
package com.cylalia.scanner;

import android.graphics.Rect;

import java.util.List;

public interface ScanResult {

    void textareas(List<Rect> rects);

    void num(boolean result, String consequence, String attach);



}
