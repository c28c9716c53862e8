/*
 * Holds a bitmap font as a map from character to glyph bitmap. The path constructor reads the text
 * file path/Index, loads each non-empty line as a glyph file under path, and takes each glyph's
 * character from the decimal number in its file name.
 */
package com.telmera.libcgame.resource;

import android.graphics.Bitmap;

import java.util.HashMap;

public class CBMFont {
    protected HashMap<Character, Bitmap> fontMap = new HashMap<Character, Bitmap>();
    protected float fontHeight = 0.0f;
    protected float spaceWidth = -1.0f; // 负数表示使用默认空格宽度计算方法

    public CBMFont() {}

    public CBMFont(String path, IResource resource) {
        String files[] = resource.loadText(path + "/Index").split("\n");
        for (String file : files) {
            if (file.length() > 0) {
                addBitmap(path + "/" + file, resource);
            }
        }
        if (fontMap.size() == 0) {
            throw new RuntimeException("[CBMFont] Can not find any bitmap is given path : " + path);
        }
    }

    public void addBitmap(String file, IResource resource) {
        addBitmap(getCharFromPath(file), resource.loadBitmap(file));
    }

    public void addBitmap(Character c, Bitmap bitmap) {
        // Only the first glyph added sets the height; later glyphs of other heights leave it
        // unchanged.
        if (fontHeight == 0.0f) {
            fontHeight = bitmap.getHeight();
        }
        fontMap.put(c, bitmap);
    }

    public Bitmap getBitmap(Character c) {
        return fontMap.get(c);
    }

    public float getFontHeight() {
        return fontHeight;
    }

    public void setSpaceWidth(float spaceWidth) {
        this.spaceWidth = spaceWidth;
    }

    /**
     * Example: with fontHeight 40 and no width set, a space is 18 wide.
     */
    public float getSpaceWidth() {
        return spaceWidth < 0 ? fontHeight * 0.45f : spaceWidth;
    }

    /**
     * Example: font/65.png gives code 65, which is 'A'; a name that is not a decimal number throws
     * NumberFormatException.
     */
    private Character getCharFromPath(String path) {
        return (char) Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
    }
}
